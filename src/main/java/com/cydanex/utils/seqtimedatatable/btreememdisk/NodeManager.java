/*
 * Keeps a bounded cache of B-tree nodes in memory and spills the rest to one file per node under a
 * directory, naming each file from the node's reference number. Nodes are fetched through getNode,
 * or pinned with lockNode and released with unlockNode. Only unpinned nodes sit in the removable
 * queue, ranked by an access stamp taken from a shared counter on every fetch. Before a node is
 * loaded or created, evictToLimit drops queued nodes, writing modified ones to disk, until there
 * is room for one more. Freed reference numbers are recycled and their files deleted.
 */
package com.cydanex.utils.seqtimedatatable.btreememdisk;

import com.cydanex.autolog.Logger;
import com.cydanex.utils.priorityqueue.PriorityQueue;
import com.cydanex.utils.seqtimedatatable.DataItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class NodeManager implements INodeManager {
	private static final Logger logger = Logger.getLogger(NodeManager.class);

	private final Map<Integer, Node> memoryNodes = new HashMap<Integer, Node>();
	private final PriorityQueue<Node> removableNodes = new PriorityQueue<Node>();
	/**
	 * Refs from freed nodes, handed out again first-in first-out before new numbers are drawn from
	 * nextRef.
	 */
	private final LinkedList<Integer> reusableRefs = new LinkedList<Integer>();

	private final File directory;
	private final int maxMemoryNodes;
	private final int maxNodeSize;

	private int nextRef = 0;

	protected int access_value_counter = 0;

	public NodeManager(File directory, int maxMemoryNodes, int maxNodeSize) {
		this.directory = directory;
		this.maxMemoryNodes = maxMemoryNodes;
		this.maxNodeSize = maxNodeSize;
	}

	private static String toHexByte(int i) {
		String all = "000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F202122232425262728292A2B2C2D2E2F303132333435363738393A3B3C3D3E3F404142434445464748494A4B4C4D4E4F505152535455565758595A5B5C5D5E5F606162636465666768696A6B6C6D6E6F707172737475767778797A7B7C7D7E7F808182838485868788898A8B8C8D8E8F909192939495969798999A9B9C9D9E9FA0A1A2A3A4A5A6A7A8A9AAABACADAEAFB0B1B2B3B4B5B6B7B8B9BABBBCBDBEBFC0C1C2C3C4C5C6C7C8C9CACBCCCDCECFD0D1D2D3D4D5D6D7D8D9DADBDCDDDEDFE0E1E2E3E4E5E6E7E8E9EAEBECEDEEEFF0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFF";
		return all.substring(i * 2, 2 * (i + 1));
	}

	private File nodeFile(int ref) {
		int val = ref;
		String extension = ".mtc";
		File dir = this.directory;
		// Splits ref into base-256 digits: each low digit adds a directory level and also prefixes
		// the extension, and the top digit, below 0x100 after the loop, goes into the file name.
		// For ref 0x1234 the loop runs once with digit 0x34, giving
		// directory/<0x34>/N<0x12><0x34>.mtc, with each digit written through toHexByte.
		while (val >= 0x100) {
			String newval = toHexByte(val % 0x100);
			extension = newval + extension;
			dir = new File(dir, newval);
			val = val / 0x100;
		}
		String result = "N" + toHexByte(val) + extension;
		return new File(dir, result);
	}

	private void evictToLimit() throws IOException {
		// Uses >= so that on return there is room for the one node the caller is about to add; if
		// every resident node is locked it gives up with a warning, and the cache grows past the
		// limit.
		while (memoryNodes.size() >= maxMemoryNodes) {
			if (removableNodes.isEmpty()) {
				logger.warn("Unable to remove node from memory");
				return;
			}
			Node n = removableNodes.poll();
			if (n._modified) {
				try {
					File nf = nodeFile(n._this_node_ref);
					FileOutputStream ros;
					try {
						ros = new FileOutputStream(nf);
					} catch (FileNotFoundException e) {
						File dirs = nf.getParentFile();
						if (!dirs.mkdirs()) {
							throw new IOException("Could not create " + dirs);
						}
						ros = new FileOutputStream(nf);
					}
					DataOutputStream out = new DataOutputStream(ros);
					try {
						n.toDataOutput(out);
					} finally {
						out.close();
						ros.close();
					}
				} catch (IOException e) {
					// The node stays resident and evictable so its changes are kept.
					removableNodes.add(n);
					throw e;
				}
			}
			memoryNodes.remove(n._this_node_ref);
		}
	}

	private Node loadNode(int ref) throws IOException {
		File nf = nodeFile(ref);
		DataInputStream in = null;
		try {
			in = new DataInputStream(new FileInputStream(nf));
			Node result = Node.createFrom(ref, in);
			return result;
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	private int allocateRef() throws IOException {
		evictToLimit();
		// Evicting before allocation keeps the cache within its limit once the new node is put in
		// the map.
		if (!reusableRefs.isEmpty()) {
			return reusableRefs.removeFirst();
		} else {
			return nextRef++;
		}
	}

	@Override
	public int getMaxNodeSize() {
		return maxNodeSize;
	}

	@Override
	public synchronized DataNode createDataNode(ArrayList<DataItem> data_items) throws IOException {
		int newref = allocateRef();
		DataNode result = new DataNode(newref, data_items);
		// The new node starts locked with a count of 1 and outside the removable queue, so the
		// caller must call unlockNode when done; the modified flag forces its first write on
		// eviction.
		result._ref_count++;
		result._modified = true;
		result._access_value = this.access_value_counter++;
		memoryNodes.put(newref, result);
		return result;
	}

	@Override
	public synchronized LinkNode createLinkNode(ArrayList<LinkItem> link_items) throws IOException {
		int newref = allocateRef();
		LinkNode result = new LinkNode(newref, link_items);
		result._ref_count++;
		result._modified = true;
		result._access_value = this.access_value_counter++;
		memoryNodes.put(newref, result);
		return result;
	}

	@Override
	public synchronized Node getNode(int ref) throws IOException {
		Node result = memoryNodes.get(ref);
		if (result == null) {
			evictToLimit();
			result = loadNode(ref);
			// A node loaded here is not locked, so it goes straight into the removable queue with
			// a fresh stamp.
			result._access_value = this.access_value_counter++;
			memoryNodes.put(ref, result);
			removableNodes.add(result);
		} else {
			result._access_value = this.access_value_counter++;
			// An unlocked node already in the queue must be re-ranked after its stamp changes; a
			// locked node is not in the queue.
			if (result._ref_count == 0) {
				removableNodes.changed(result);
			}
		}
		return result;
	}

	@Override
	public synchronized Node lockNode(int ref) throws IOException {
		Node result = memoryNodes.get(ref);
		if (result == null) {
			evictToLimit();
			result = loadNode(ref);
			memoryNodes.put(ref, result);
		} else {
			// Taking the first lock pulls the node out of the queue, so eviction cannot drop it
			// while it is in use.
			if (result._ref_count == 0) {
				removableNodes.remove(result);
			}
		}
		result._ref_count++;
		result._access_value = this.access_value_counter++;
		return result;
	}

	@Override
	public synchronized void unlockNode(Node node) {
		node._ref_count--;
		// The last unlock returns the node to the queue, making it evictable again.
		if (node._ref_count == 0) {
			removableNodes.add(node);
		}
	}

	@Override
	public synchronized void freeNode(Node node) {
		// Only an unlocked node can be freed; otherwise it is left in place and an error is
		// logged.
		if (node._ref_count == 0) {
			removableNodes.remove(node);
			memoryNodes.remove(node._this_node_ref);
			reusableRefs.addLast(node._this_node_ref);
			File nf = nodeFile(node._this_node_ref);
			nf.delete();
		} else {
			logger.error("Trying to free node with ref_count != 0");
		}
	}

	@Override
	public synchronized String statusString() {
		// The total counts every reference ever handed out, minus those waiting for reuse.
		return "NodeManager" +
				" total nodes " + (nextRef - reusableRefs.size()) +
				", memory nodes " + memoryNodes.size() +
				", removable nodes " + removableNodes.size() +
				", reusable nodes " + reusableRefs.size();
	}

}

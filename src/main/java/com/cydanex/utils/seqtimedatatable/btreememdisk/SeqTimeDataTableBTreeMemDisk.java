/*
 * Implements the sequence/time data table as a B-tree whose nodes are held by an INodeManager,
 * tracking only the root's reference here. Inserts lock the root and descend through Node.insert;
 * when the root splits, the tree grows by one level with a new link root over the two halves.
 * Queries fetch the root without locking and delegate to the node's recursive search, and clear
 * frees the nodes and empties the table. An IOException from the node layer surfaces as a
 * SeqTimeDataTableException carrying only its message.
 */
package com.cydanex.utils.seqtimedatatable.btreememdisk;

import com.cydanex.autolog.Logger;
import com.cydanex.utils.Pair;
import com.cydanex.utils.seqtimedatatable.DataItem;
import com.cydanex.utils.seqtimedatatable.ISeqTimeDataTable;
import com.cydanex.utils.seqtimedatatable.SeqTimeDataTableException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SeqTimeDataTableBTreeMemDisk implements ISeqTimeDataTable {
	private final static Logger logger = Logger.getLogger("BTreeMemDisk");

	private final INodeManager node_manager;
	/**
	 * A negative value marks an empty table, and each public method checks it before touching a
	 * node.
	 */
	private int root_ref = -1;

	public SeqTimeDataTableBTreeMemDisk(INodeManager node_manager) {
		this.node_manager = node_manager;
	}

	@Override
	public void insert(DataItem i) throws SeqTimeDataTableException {
		try {
			Node root;
			if (root_ref < 0) {
				// The first insert creates an empty data node as root. It comes back already
				// locked, matching the lockNode branch, so the single unlockNode below fits both
				// cases.
				root = node_manager.createDataNode(new ArrayList<DataItem>());
				root_ref = root._this_node_ref;
			} else {
				root = node_manager.lockNode(root_ref);
			}
			Pair<LinkItem, LinkItem> split = root.insert(node_manager, i);
			// The root is unlocked before any new root is created, so it may be evicted from here
			// on.
			node_manager.unlockNode(root);

			// A non-null pair means the old root split into two halves. A new link node over both
			// becomes the root and is unlocked at once, since nothing else holds it.
			if (split != null) {
				ArrayList<LinkItem> roots_children = new ArrayList<LinkItem>();
				roots_children.add(split.first());
				roots_children.add(split.second());
				LinkNode new_root = node_manager.createLinkNode(roots_children);
				root_ref = new_root._this_node_ref;
				node_manager.unlockNode(new_root);
			}
		} catch (IOException e) {
			throw new SeqTimeDataTableException(e.getMessage());
		}
	}

	private Node getRootNode() throws IOException {
		return node_manager.getNode(root_ref);
	}

	@Override
	public List<DataItem> find(int sequence, int start_time, int end_time) throws SeqTimeDataTableException {
		try {
			if (root_ref < 0) {
				// An empty table gives null rather than an empty list.
				return null;
			} else {
				Node root = getRootNode();
				return root.find(node_manager, sequence, start_time, end_time);
			}
		} catch (IOException e) {
			throw new SeqTimeDataTableException(e.getMessage());
		}
	}

	@Override
	public DataItem findFirst() throws SeqTimeDataTableException {
		try {
			if (root_ref < 0) {
				return null;
			} else {
				Node root = getRootNode();
				return root.findFirst(node_manager);
			}
		} catch (IOException e) {
			throw new SeqTimeDataTableException(e.getMessage());
		}
	}


	@Override
	public DataItem findLast() throws SeqTimeDataTableException {
		try {
			if (root_ref < 0) {
				return null;
			} else {
				Node root = getRootNode();
				return root.findLast(node_manager);
			}
		} catch (IOException e) {
			throw new SeqTimeDataTableException(e.getMessage());
		}
	}


	@Override
	public DataItem findFirstNotBefore(long time) throws SeqTimeDataTableException {
		try {
			if (root_ref < 0) {
				return null;
			} else {
				Node root = getRootNode();
				return root.findFirstNotBefore(node_manager, time);
			}
		} catch (IOException e) {
			throw new SeqTimeDataTableException(e.getMessage());
		}
	}


	@Override
	public DataItem findLastNotAfter(long time) throws SeqTimeDataTableException {
		try {
			if (root_ref < 0) {
				return null;
			} else {
				Node root = getRootNode();
				return root.findLastNotAfter(node_manager, time);
			}
		} catch (IOException e) {
			throw new SeqTimeDataTableException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		try {
			if (root_ref < 0) {
				return "[]";
			} else {
				Node root = getRootNode();
				return root.toStringIndent(node_manager, "");
			}
		} catch (IOException e) {
			// A read failure yields null instead of a message, since toString cannot throw a
			// checked exception.
			return null;
		}
	}

	@Override
	public void clear() throws SeqTimeDataTableException {
		try {
			if (root_ref < 0) {
				return;
			} else {
				Node root = getRootNode();
				// The count returned by root.clear is logged as the number of freed nodes; the
				// root itself is released separately with freeNode, which frees it only when it
				// holds no locks.
				int result = root.clear(node_manager);
				node_manager.freeNode(root);
				// Resetting the reference makes the next insert start a fresh tree.
				this.root_ref = -1;
				logger.debug("Freed " + result + " nodes");
			}
		} catch (IOException e) {
			throw new SeqTimeDataTableException(e.getMessage());
		}
	}

}

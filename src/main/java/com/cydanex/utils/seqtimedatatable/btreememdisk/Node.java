/*
 * Base type for the B-tree's nodes, which are either data leaves or link nodes and are rebuilt
 * from a stream by reading a one-byte signature first. Each node carries its own reference number
 * plus bookkeeping that NodeManager uses for caching: a lock count, a modified flag and an access
 * stamp. compareTo uses that stamp to rank nodes in the eviction queue. The abstract operations
 * all take the node manager, so a node can fetch its children through it.
 */
package com.cydanex.utils.seqtimedatatable.btreememdisk;

import com.cydanex.utils.Pair;
import com.cydanex.utils.priorityqueue.PriorityQueueObject;
import com.cydanex.utils.seqtimedatatable.DataItem;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;

public abstract class Node extends PriorityQueueObject<Node> {
	protected static final byte DataNodeSignature = 'D';
	protected static final byte LinkNodeSignature = 'L';

	/**
	 * Reference number that names the node in the manager's map and in its file name; it is fixed
	 * for the node's life.
	 */
	protected final int _this_node_ref;
	/**
	 * When true, eviction writes the node to its file before dropping it from memory.
	 */
	protected boolean _modified = false;

	/**
	 * Count of outstanding locks; only a node at zero sits in the manager's removable queue.
	 */
	protected int _ref_count = 0;
	protected int _access_value = 0;

	public Node(int node_ref) {
		this._this_node_ref = node_ref;
	}

	public static Node createFrom(int this_node_ref, DataInput in) throws IOException {
		byte signature = in.readByte();
		if (signature == DataNodeSignature) {
			return new DataNode(this_node_ref, in);
		} else if (signature == LinkNodeSignature) {
			return new LinkNode(this_node_ref, in);
		} else {
			// An unknown signature byte yields null instead of an exception.
			return null;
		}
	}

	@Override
	public int compareTo(Node arg0) {
		return this._access_value - arg0._access_value;
	}

	public abstract Pair<LinkItem, LinkItem> insert(INodeManager node_manager, DataItem i) throws IOException;

	public abstract List<DataItem> find(INodeManager node_manager, int sequence, int start_time, int end_time) throws IOException;

	public abstract DataItem findFirst(INodeManager node_manager) throws IOException;

	public abstract DataItem findLast(INodeManager node_manager) throws IOException;

	public abstract DataItem findFirstNotBefore(INodeManager node_manager, long time) throws IOException;

	public abstract DataItem findLastNotAfter(INodeManager node_manager, long time) throws IOException;


	public abstract void toDataOutput(DataOutput out) throws IOException;

	public abstract String toStringIndent(INodeManager node_manager, String indent) throws IOException;

	public abstract int clear(INodeManager node_manager) throws IOException;
}

/*
 * In-memory ISeqTimeDataTable that passes each operation to a B-tree root, which starts as an
 * empty leaf.
 */
package com.cydanex.utils.seqtimedatatable.btreemem;

import com.cydanex.utils.Pair;
import com.cydanex.utils.seqtimedatatable.DataItem;
import com.cydanex.utils.seqtimedatatable.ISeqTimeDataTable;

import java.util.List;

public class SeqTimeDataTableBTreeMem implements ISeqTimeDataTable {
    private Node root;
    public SeqTimeDataTableBTreeMem() {
        root = new DataNode();
    }

    public void insert(DataItem item) {
        Pair<LinkItem, LinkItem> res = root.insert(item);
        // A root split adds a level: the new root LinkNode holds the links of both halves.
        if(res != null)
            root = new LinkNode(res.first(), res.second());
    }
    public List<DataItem> find(int lowerSequence, int higherSequence, int max) {
        return root.find(lowerSequence, higherSequence, max);
    }
    public DataItem findFirst() {
        // On an empty table the root leaf's list is empty, so items.get(0) throws
        // IndexOutOfBoundsException.
        return root.findFirst();
    }
    public DataItem findLast() {
        return root.findLast();
    }
    public DataItem findFirstNotBefore(long time) {
        return root.findFirstNotBefore(time);
    }
    public DataItem findLastNotAfter(long time) {
        return root.findLastNotAfter(time);
    }
    public String toString() {
        return root.toStringIndent("");
    }

	public void clear() {
		// Replacing the root drops the whole existing tree.
		root = new DataNode();
	}
}

/*
 * Leaf of a B-tree whose nodes are reached by reference through an INodeManager and can be written
 * to a DataOutput and read back from a DataInput. It keeps DataItems sorted by ascending sequence
 * with no duplicates and tracks their serialized byte size. When that size plus the count header
 * exceeds the manager's maximum node size, the leaf splits in two, and insert returns LinkItems
 * for both halves so the parent LinkNode can replace its entry.
 */
package com.cydanex.utils.seqtimedatatable.btreememdisk;

import com.cydanex.utils.Pair;
import com.cydanex.utils.seqtimedatatable.DataItem;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataNode extends Node {
    private final ArrayList<DataItem> items;
    private int size;

    protected DataNode(int refNode, ArrayList<DataItem> list) {
        super(refNode);
        items = list;
        updateSize();
    }
    /**
     * Reads the layout written by toDataOutput starting at the item count; the leading 'D' tag is
     * not read here.
     */
    protected DataNode(int refNode, DataInput dataInput) throws IOException {
        super(refNode);
        int size = dataInput.readInt();
        items = new ArrayList<>(size);
        while(size-- != 0) {
            int sequence = dataInput.readInt();
            long time = dataInput.readLong();
            int n = dataInput.readInt();
            byte[] bytes = new byte[n];
            dataInput.readFully(bytes);
            items.add(new DataItem(sequence, time, bytes));
        }
        updateSize();
    }

    // Serialized size of the items: sequence, time and length header plus the payload bytes
    private void updateSize() {
        size = 0;
        // 16 bytes are the int sequence, long time and int length written for each item; for
        // example, a 10-byte payload counts as 26.
        for(DataItem item : items)
            size += 16 + item.getBytes().length;
    }

    @Override
    public void toDataOutput(DataOutput dataOutput) throws IOException {
        // Layout: the tag byte 'D', an int item count, then for each item an int sequence, a long
        // time, an int payload length and the payload bytes.
        dataOutput.writeByte('D');
        dataOutput.writeInt(items.size());
        for(int i = 0; i < items.size(); i++) {
            DataItem item = items.get(i);
            dataOutput.writeInt(item.getSequence());
            dataOutput.writeLong(item.getTime());
            dataOutput.writeInt(item.getBytes().length);
            dataOutput.write(item.getBytes());
        }
    }

    public LinkItem createLinkItemFromThis() {
        long minTime = Long.MAX_VALUE;
        long maxTime = Long.MIN_VALUE;
        for(DataItem item : items) {
            if(item.getTime() < minTime)
                minTime = item.getTime();
            if(item.getTime() > maxTime)
                maxTime = item.getTime();
        }
        // The link carries this node's own reference, so the parent can look this child up through
        // the node manager.
        return new LinkItem(items.get(0).getSequence(), minTime, maxTime, _this_node_ref);
    }

    public Pair<LinkItem, LinkItem> insert(INodeManager nodeManager, DataItem item) throws IOException {
        int i = 0;
        while((i < items.size()) && (item.getSequence() > items.get(i).getSequence()))
            i++;

        if((i == items.size()) || (item.getSequence() < items.get(i).getSequence()))
            items.add(i, item);
        else {
            // seq found: exit
            return null;
        }

		// Reached only when an item was actually added; a duplicate sequence returns before the
		// node is marked modified.
		_modified = true;

        size += 16 + item.getBytes().length;

        // The 4 covers the int item count, and at least two items are needed so both halves are
        // non-empty. Example: five items give numToSplit 2, so this node keeps three and the new
        // node takes the last two.
        if(items.size() >= 2 && 4 + size > nodeManager.getMaxNodeSize()) {
            final int numToSplit = items.size() / 2;
            // The subList view is copied before the tail is removed from this node.
            DataNode newNode = nodeManager.createDataNode(new ArrayList<>(items.subList(items.size() - numToSplit, items.size())));
            for(i = numToSplit; i != 0; i--)
                items.remove(items.size() - 1);
            // The new node computed the size of its own items, so subtracting it leaves this
            // node's size exact.
            size -= newNode.size;

            LinkItem link1 = createLinkItemFromThis();
            LinkItem link2 = newNode.createLinkItemFromThis();
            // The new node is passed to unlockNode only after its link item has been built from
            // it.
            nodeManager.unlockNode(newNode);

            return Pair.make(link1, link2);
        }
        return null;
    }

    public List<DataItem> find(INodeManager nodeManager, int lowerSequence, int upperSequence, int max) {
        int first;
        for(first = 0; first < items.size() && items.get(first).getSequence() < lowerSequence; first++)
            ;
        int last;
        for(last = first; last < items.size() && last - first < max && items.get(last).getSequence() <= upperSequence; last++)
            ;
        if(first < last)
            return new ArrayList<>(items.subList(first, last));
        else
            return null;
    }

    @Override
    public DataItem findFirst(INodeManager nodeManager) {
        return items.get(0);
    }
    @Override
    public DataItem findLast(INodeManager nodeManager) {
        return items.get(items.size() - 1);
    }
    @Override
    public DataItem findFirstNotBefore(INodeManager nodeManager, long time) {
        for(DataItem item : items) {
            if(item.getTime() >= time)
                return item;
        }
        return null;
    }
    @Override
    public DataItem findLastNotAfter(INodeManager nodeManager, long time) {
        for(int i = items.size() - 1; i >= 0; i--)
            if(items.get(i).getTime() <= time)
                return items.get(i);
        return null;
    }

    public String toStringIndent(INodeManager nodeManager, String indent) {
        return toString()+"\n";
    }

    @Override
    public String toString() {
        String res = "DN[";
        for(int i = 0; i < items.size(); i++) {
            if(i != 0)
                res += ",";
            res += items.get(i);
        }
        res += "]";
        return res;
    }

	@Override
	public int clear(INodeManager nodeManager) {
		// A leaf has no children to free, so it counts only itself toward the node total that
		// LinkNode.clear adds up.
		return 1;
	}
}

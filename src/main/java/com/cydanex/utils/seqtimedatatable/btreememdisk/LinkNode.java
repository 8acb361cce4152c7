/*
 * Inner node of the manager-backed B-tree, holding LinkItems in sequence order that name their
 * children by node reference. Children are resolved through the INodeManager: insert locks the
 * chosen child, inserts into it, unlocks it, and handles a child split by replacing one entry with
 * two, while reads use getNode. The node marks itself modified whenever its entries or time ranges
 * change, and splits in half once its serialized size would pass the manager's limit.
 */
package com.cydanex.utils.seqtimedatatable.btreememdisk;

import com.cydanex.utils.Pair;
import com.cydanex.utils.seqtimedatatable.DataItem;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LinkNode extends Node {
    private final ArrayList<LinkItem> items;

	protected LinkNode(int nodeRef, ArrayList<LinkItem> items) {
		super(nodeRef);
		this.items = items;
	}
	/**
	 * Reads the layout written by toDataOutput from the entry count onward; the 'L' tag is not
	 * read here.
	 */
	protected LinkNode(int nodeRef, DataInput dataInput) throws IOException {
		super(nodeRef);
		int size = dataInput.readInt();
        items = new ArrayList<>(size);
        while(size-- != 0) {
            int lowerSequence = dataInput.readInt();
            long minTime = dataInput.readLong();
            long maxTime = dataInput.readLong();
            int childNodeRef = dataInput.readInt();
            items.add(new LinkItem(lowerSequence, minTime, maxTime, childNodeRef));
        }
	}

    @Override
    public void toDataOutput(DataOutput dataOutput) throws IOException {
        // Layout: the tag byte 'L', an int entry count, then 24 bytes per entry: an int lower
        // sequence, long minimum and maximum times, and an int child reference.
        dataOutput.writeByte('L');
        dataOutput.writeInt(items.size());
        for(LinkItem item : items) {
            dataOutput.writeInt(item.getLowerSequence());
            dataOutput.writeLong(item.getMinTime());
            dataOutput.writeLong(item.getMaxTime());
            dataOutput.writeInt(item.getNodeRef());
        }
    }

    public LinkItem createLinkItemFromThis() {
        long minTime = Long.MAX_VALUE;
        long maxTime = Long.MIN_VALUE;
        for(LinkItem item : items) {
            if(item.getMinTime() < minTime)
                minTime = item.getMinTime();
            if(item.getMaxTime() > maxTime)
                maxTime = item.getMaxTime();
        }
        return new LinkItem(items.get(0).getLowerSequence(), minTime, maxTime, _this_node_ref);
    }

    public Pair<LinkItem, LinkItem> insert(INodeManager nodeManager, DataItem item) throws IOException {
        int i = 0;
        // The first entry's lower sequence is never compared, so smaller sequences route to child
        // 0. Example: with lower sequences 1, 10 and 20, sequence 25 goes to child 2.
        while(i + 1 < items.size() && item.getSequence() >= items.get(i+1).getLowerSequence())
				i++;
        LinkItem itemMain = items.get(i);

        Pair<LinkItem, LinkItem> res = null;
        // The child is locked only around its own insert and is unlocked before this node's
        // entries are updated.
        Node node = nodeManager.lockNode(itemMain.getNodeRef());
        res = node.insert(nodeManager, item);
        nodeManager.unlockNode(node);

        if(res != null) {
            items.set(i, res.first());
            items.add(i+1, res.second());
            _modified = true;
        }
        else {
            // When the child did not split, only the chosen entry's time range may widen, and the
            // node is marked modified only if it does.
            if(item.getTime() < itemMain.getMinTime()) {
                itemMain.setMinTime(item.getTime());
                _modified = true;
            }
            if(item.getTime() > itemMain.getMaxTime()) {
                itemMain.setMaxTime(item.getTime());
                _modified = true;
            }
            return null;
        }

        // 6 * 4 is the 24 bytes each serialized entry takes, plus 4 for the count. Example: with a
        // 100-byte limit, four entries give 100 and stay, while five give 124 and split, keeping
        // three here and moving two.
        if(items.size() >= 2 && 4 + 6 * 4 * items.size() > nodeManager.getMaxNodeSize()) {
            final int numToSplit = items.size() / 2;
            // The subList view is copied before the tail entries are removed from this node.
            LinkNode newNode = nodeManager.createLinkNode(new ArrayList<>(items.subList(items.size() - numToSplit, items.size())));
            for(i = numToSplit; i != 0; i--)
                items.remove(items.size() - 1);

            LinkItem link1 = createLinkItemFromThis();
            LinkItem link2 = newNode.createLinkItemFromThis();
            nodeManager.unlockNode(newNode);

            return Pair.make(link1, link2);
        }
        return null;
    }

    public List<DataItem> find(INodeManager nodeManager, int lowerSequence, int upperSequence, int max) throws IOException {
        int i = 0;
        List<DataItem> res = null;
        while(i + 1 < items.size() && lowerSequence >= items.get(i + 1).getLowerSequence())
				i++;

        // Children are fetched with getNode rather than locked, and tried in order until one
        // returns a list, so the result always comes from a single leaf.
        do {
            Node node = nodeManager.getNode(items.get(i).getNodeRef());
            res = node.find(nodeManager, lowerSequence, upperSequence, max);
            i++;
        } while(res == null && i < items.size());

        return res;
    }

    @Override
    public DataItem findFirst(INodeManager nodeManager) throws IOException {
        Node node = nodeManager.getNode(items.get(0).getNodeRef());
        return node.findFirst(nodeManager);
    }
    @Override
    public DataItem findLast(INodeManager nodeManager) throws IOException {
        Node node = nodeManager.getNode(items.get(items.size() - 1).getNodeRef());
        return node.findLast(nodeManager);
    }
    @Override
    public DataItem findFirstNotBefore(INodeManager nodeManager, long time) throws IOException {
        for(LinkItem item : items) {
            // Descends into the first child whose maximum time reaches the given time.
            if(time <= item.getMaxTime()) {
                Node node = nodeManager.getNode(item.getNodeRef());
                return node.findFirstNotBefore(nodeManager, time);
            }
        }
        return null;
    }
    @Override
    public DataItem findLastNotAfter(INodeManager nodeManager, long time) throws IOException {
        for(int i = items.size() - 1; i >= 0; i--) {
            LinkItem item = items.get(i);
            if(time >= item.getMinTime()) {
                Node node = nodeManager.getNode(item.getNodeRef());
                return node.findLastNotAfter(nodeManager, time);
            }
        }
        return null;
    }

    public String toStringIndent(INodeManager nodeManager, String indent) throws IOException {
        String res = "LN[\n";
        String newIndent = indent + "  ";
        for(int i = 0; i < items.size(); i++) {
            LinkItem item = items.get(i);
            if(i != 0)
                res += newIndent+"<" + item.getLowerSequence() + ">\n";
            Node node = nodeManager.getNode(item.getNodeRef());
            res += newIndent+"("+item.getMinTime()+","+item.getMaxTime()+") "+node.toStringIndent(nodeManager, newIndent);
        }
        res += indent+"]\n";
        return res;
    }

	@Override
	public int clear(INodeManager nodeManager) throws IOException {
		// Counts this node plus every node below it, passing each child to freeNode once that
		// child's own subtree has been cleared; this node itself is not freed here.
		int res = 1;
		for(LinkItem item : items) {
			Node node = nodeManager.getNode(item.getNodeRef());
			res += node.clear(nodeManager);
			nodeManager.freeNode(node);
		}
		return res;
	}
}

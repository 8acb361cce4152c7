/*
 * Leaf of the in-memory B-tree, holding DataItems sorted by ascending sequence with no duplicate
 * sequences. Inserts place each item by a linear scan, and once the leaf reaches six items it
 * splits in half and returns a LinkItem for each half so the parent can replace its entry. Lookups
 * scan the sorted list by sequence or by time.
 */
package com.cydanex.utils.seqtimedatatable.btreemem;

import com.cydanex.utils.Pair;
import com.cydanex.utils.seqtimedatatable.DataItem;

import java.util.ArrayList;
import java.util.List;

public class DataNode implements Node {
    protected final static int maxSize = 6;

    private final ArrayList<DataItem> items;

    public DataNode() {
        items = new ArrayList<>(maxSize);
    }

    /**
     * Copies the given list, so a subList view of another node can be passed in and then trimmed
     * from that node.
     */
    public DataNode(List<DataItem> l) {
        items = new ArrayList<>(l);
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
        // The link key is the first item's sequence, so the leaf must not be empty when this is
        // called.
        return new LinkItem(items.get(0).getSequence(), minTime, maxTime, this);
    }

    public Pair<LinkItem, LinkItem> insert(DataItem item) {
        int i = 0;
        while((i < items.size()) && (item.getSequence() > items.get(i).getSequence()))
            i++;

        // An equal sequence leaves the leaf unchanged and reports no split.
        if((i == items.size()) || (item.getSequence() < items.get(i).getSequence()))
            items.add(i, item);
        else {
            // seq found: exit
            return null;
        }

        // Example: inserting 6 into [1,2,3,4,5] gives six items, so this node keeps [1,2,3], the
        // new node takes [4,5,6], and the two links carry lower sequences 1 and 4.
        if(items.size() == maxSize) {
            final int numToSplit = maxSize / 2;
            DataNode newNode = new DataNode(items.subList(numToSplit, maxSize));
            for(i = numToSplit; i != 0; i--)
                items.remove(items.size() - 1);

            return Pair.make(createLinkItemFromThis(), newNode.createLinkItemFromThis());
        }
        return null;
    }

    public List<DataItem> find(int lowerSequence, int upperSequence, int max) {
        int first;
        for(first = 0; first < items.size() && items.get(first).getSequence() < lowerSequence; first++)
            ;
        int last;
        // Example: with sequences 2,4,6,8, find(3,8,2) gives first=1 and last=3 and returns [4,6];
        // an empty range returns null, not an empty list.
        for(last = first; last < items.size() && last - first < max && items.get(last).getSequence() <= upperSequence; last++)
            ;
        if(first == last)
            return null;
        else
            return new ArrayList<>(items.subList(first, last));
    }

    public DataItem findFirst() {
        return items.get(0);
    }
    public DataItem findLast() {
        return items.get(items.size() - 1);
    }
    /**
     * Returns the first match in sequence order, which need not be the item with the earliest
     * time.
     */
    public DataItem findFirstNotBefore(long time) {
        for(DataItem item : items) {
            if(item.getTime() >= time)
                return item;
        }
        return null;
    }
    public DataItem findLastNotAfter(long time) {
        for(int i = items.size() - 1; i >= 0; i--)
            if(items.get(i).getTime() <= time)
                return items.get(i);
        return null;
    }

    public String toStringIndent(String indent) {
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
}

/*
 * Inner node of the in-memory B-tree, holding LinkItems ordered by lower sequence, each pointing
 * to a child node. Inserts and sequence lookups route to the last child whose lower sequence is at
 * most the key, and time lookups pick a child by its stored time range. When a child splits, its
 * entry is replaced by two; once six entries are reached, this node splits too and hands two
 * LinkItems up to its parent.
 */
package com.cydanex.utils.seqtimedatatable.btreemem;

import com.cydanex.utils.Pair;
import com.cydanex.utils.seqtimedatatable.DataItem;

import java.util.ArrayList;
import java.util.List;

public class LinkNode implements Node {
    protected final static int maxSize = 6;

    private final ArrayList<LinkItem> items;

    /**
     * Builds a new root from the two halves of a node that has just split.
     */
    public LinkNode(LinkItem first, LinkItem second) {
        items = new ArrayList<>(maxSize / 2);
        items.add(first);
        items.add(second);
    }
    public LinkNode(List<LinkItem> l) {
        items = new ArrayList<>(l);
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
        return new LinkItem(items.get(0).getLowerSequence(), minTime, maxTime, this);
    }

    public Pair<LinkItem, LinkItem> insert(DataItem item) {
        int i = 0;
        // The first entry's lower sequence is never compared, so a sequence below it still routes
        // to child 0. Example: with lower sequences 1, 10 and 20, sequence 15 stops at i=1.
        while(i + 1 < items.size() && item.getSequence() >= items.get(i+1).getLowerSequence())
				i++;
        LinkItem itemMain = items.get(i);
        Pair<LinkItem, LinkItem> res = itemMain.getNode().insert(item);
        if(res != null) {
            // The left half's link replaces the old entry and the right half's link goes directly
            // after it, which keeps entries in sequence order.
            items.set(i, res.first());
            items.add(i+1, res.second());
        }
        else {
            // When the child did not split it keeps its entry, so only that entry's time range is
            // widened to include the new item.
            if(item.getTime() < itemMain.getMinTime())
                itemMain.setMinTime(item.getTime());
            if(item.getTime() > itemMain.getMaxTime())
                itemMain.setMaxTime(item.getTime());
            return null;
        }

        if(items.size() == maxSize) {
            final int numToSplit = maxSize / 2;
            // The list constructor copies the subList view before the last three entries are
            // removed from this node.
            LinkNode newNode = new LinkNode(items.subList(numToSplit, maxSize));
            for(i = numToSplit; i != 0; i--)
                items.remove(items.size() - 1);

            return Pair.make(createLinkItemFromThis(), newNode.createLinkItemFromThis());
        }
        return null;
    }

    public List<DataItem> find(int lowerSequence, int upperSequence, int max) {
        int i = 0;
        List<DataItem> res = null;
        while(i + 1 < items.size() && lowerSequence >= items.get(i + 1).getLowerSequence())
				i++;

        // The first child tried may hold nothing in the range, so later children are tried until
        // one returns a list; the result therefore always comes from a single leaf.
        do {
            res = items.get(i).getNode().find(lowerSequence, upperSequence, max);
            i++;
        } while(res == null && i < items.size());

        return res;
    }

    public DataItem findFirst() {
        return items.get(0).getNode().findFirst();
    }
    public DataItem findLast() {
        return items.get(items.size() - 1).getNode().findLast();
    }
    public DataItem findFirstNotBefore(long time) {
        for(LinkItem item : items) {
            // The first child that ends at or after the time holds the nearest item.
            if(time <= item.getMaxTime())
                return item.getNode().findFirstNotBefore(time);
        }
        return null;
    }
    public DataItem findLastNotAfter(long time) {
        // Scans children from the highest sequence down and descends into the first one whose
        // minimum time is at or before the given time.
        for(int i = items.size() - 1; i >= 0; i--) {
            LinkItem item = items.get(i);
            if(time >= item.getMinTime())
                return item.getNode().findLastNotAfter(time);
        }
        return null;
    }

    public String toStringIndent(String indent) {
        String res = "LN[\n";
        String newIndent = indent + "  ";
        for(int i = 0; i < items.size(); i++) {
            LinkItem item = items.get(i);
            if(i != 0)
                res += newIndent+"<" + item.getLowerSequence() + ">\n";
            res += newIndent+"("+item.getMinTime()+","+item.getMaxTime()+") "+item.getNode().toStringIndent(newIndent);
        }
        res += indent+"]\n";
        return res;
    }

    @Override
    public String toString() {
        String res = "LN[";
        for(int i = 0; i < items.size(); i++) {
            LinkItem item = items.get(i);
            if(i != 0)
                res += " <" + item.getLowerSequence() + "> ";
            res += item.getNode();
        }
        res += "]";
        return res;
    }
}

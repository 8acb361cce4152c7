/*
 * Routing entry of a manager-backed LinkNode: the lowest sequence of its child, the child's time
 * range (widened by inserts through the setters), and the child's node reference, which is looked
 * up through an INodeManager rather than held as an object.
 */
package com.cydanex.utils.seqtimedatatable.btreememdisk;

public class LinkItem {
    private final int lowerSequence;
    private final int nodeRef;
    private long minTime;
    private long maxTime;

    public LinkItem(int lowerSequence, long minTime, long maxTime, int nodeRef) {
        this.lowerSequence = lowerSequence;
        this.minTime = minTime;
        this.maxTime = maxTime;
        this.nodeRef = nodeRef;
    }

    public int getLowerSequence() {
        return lowerSequence;
    }

    public long getMinTime() {
        return minTime;
    }

    public long getMaxTime() {
        return maxTime;
    }

    public int getNodeRef() {
        return nodeRef;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }
}

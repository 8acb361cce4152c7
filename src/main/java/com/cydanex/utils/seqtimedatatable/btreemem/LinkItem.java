/*
 * Routing entry of an in-memory LinkNode: the lowest sequence of the child it points to, plus that
 * child's time range. Inserts widen the range through the setters, so time searches can skip any
 * child whose range excludes the wanted time.
 */
package com.cydanex.utils.seqtimedatatable.btreemem;

public class LinkItem {
    private final int lowerSequence;
    private final Node node;
    private long minTime;
    private long maxTime;

    public LinkItem(int lowerSequence, long minTime, long maxTime, Node node) {
        this.lowerSequence = lowerSequence;
        this.minTime = minTime;
        this.maxTime = maxTime;
        this.node = node;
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

    public Node getNode() {
        return node;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }
}

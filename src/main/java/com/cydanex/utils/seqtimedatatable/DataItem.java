/*
 * Holds one table entry: an int sequence, a long time and a byte payload, with equality over all
 * three and a hash over the sequence alone.
 */
package com.cydanex.utils.seqtimedatatable;

import java.util.Arrays;

public class DataItem {
    private final int sequence;
    private final long time;
    private final byte[] bytes;

    public DataItem(int sequence, long time, byte[] bytes) {
        this.sequence = sequence;
        this.time = time;
        this.bytes = bytes;
    }

    public int getSequence() {
        return sequence;
    }

    public long getTime() {
        return time;
    }

    /**
     * Returns the same array the constructor was given, so a caller that changes it also changes
     * this item's payload.
     */
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        return "(" + sequence + "," + time + ")";
    }

    @Override
    public boolean equals(Object other) {
        if(other == null || (!(other instanceof DataItem)))
            return false;
        DataItem dataItem = (DataItem)other;
        return (sequence == dataItem.sequence &&
                time == dataItem.time &&
                Arrays.equals(bytes, dataItem.bytes));
    }

    @Override
    public int hashCode() {
        // Hashing only the sequence stays consistent with equals, because equal items always share
        // a sequence.
        return sequence;
    }
}

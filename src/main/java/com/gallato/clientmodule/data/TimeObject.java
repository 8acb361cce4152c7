package com.gallato.clientmodule.data;

import com.cydanex.utils.Comparators;
import com.cydanex.utils.TimeUtils;
import com.gallato.clientmodule.details.Attachments;

/**
 * Base class for objects with a definite instant in time.
 * <p>
 * Sub-classes instances cannot be modified, and
 * different objects with the same timestamp are considered equal by default.
 */
public class TimeObject extends Attachments implements Comparable<TimeObject> {

    private final long timestamp;
    
    /**
     * Constructor
     * @param timestamp see {@link #getTimestamp()}
     */
    public TimeObject(long timestamp) {
        super();
        
        this.timestamp = timestamp;
    }

    
    /**
     * Get the time this data was recorded.
     * 
     * @return Timestamp.
     */
    public long getTimestamp() {
        return timestamp;
    }
    
    
    @Override
    public int compareTo(TimeObject that) {
        // The order follows only the timestamp, so objects with the same timestamp compare as 0
        // even when their contents differ.
        return Comparators.compareLongs(this.timestamp, that.timestamp);
    }
    
    @Override
    public boolean equals(Object o) {
        // This is an instanceof test written with != false. Any TimeObject subclass can match, so
        // a base-class comparison ignores the subclass fields.
        if (o instanceof TimeObject != false) {
            return (this.timestamp == ((TimeObject)o).timestamp);
        } else {
            return false;
        }
    }
    
    @Override
    public int hashCode() {
        // The 64-bit timestamp is folded into an int by XOR of its high and low halves. For
        // example, 0x0000000100000002 gives 3.
        return (int)(this.timestamp ^ (this.timestamp >>> 32));
    }
    
    @Override
    public String toString() {
        return TimeUtils.formatDate(timestamp);
    }

}

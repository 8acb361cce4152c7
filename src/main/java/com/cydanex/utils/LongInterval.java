/*
 * Holds a fixed pair of long bounds and gives it value equality, a matching hash and a text form.
 * Long.MIN_VALUE and Long.MAX_VALUE mark unbounded ends. The static format method is shared with
 * LongIntervals, so both classes print bounds the same way, such as (-inf,5).
 */
package com.cydanex.utils;

public class LongInterval {
    public static final long minusInfinity = Long.MIN_VALUE;
    public static final long plusInfinity = Long.MAX_VALUE;
    
    private final long first;
    private final long last;

    public LongInterval(long first, long last) {
        this.first = first;
        this.last = last;
    }

    public long getFirst() {
        return first;
    }

    public long getLast() {
        return last;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof LongInterval))
            return false;
        LongInterval i = (LongInterval) o;
        if (first == i.first && last == i.last)
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        int h;
        // Each bound is folded from 64 to 32 bits by XOR of its high and low halves before mixing,
        // so intervals that are equal under equals always hash alike.
        h = 581 + (int) (first ^ (first >>> 32));
        h = h * 83 + (int) (last ^ (last >>> 32));
        return h;
    }

    private static String formatBound(long x) {
        if (x == minusInfinity)
            return "-inf";
        if (x == plusInfinity)
            return "inf";
        return Long.toString(x);
    }
    
    public static String format(long x, long y) {
        return "(" + formatBound(x) + "," + formatBound(y) + ")";
    }
    
    @Override
    public String toString() {
        return format(first, last);
    }
}

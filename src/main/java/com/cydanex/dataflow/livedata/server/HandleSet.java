package com.cydanex.dataflow.livedata.server;

import java.util.BitSet;

// A set of handles
public class HandleSet
{
    /**
     * Handles are bit indexes, so the lowest free index is reused first.
     */
    private final BitSet handles = new BitSet(64); // initial capacity of 64 bits

    public HandleSet()
    {

    }

    /**
     * Always returns the smallest unused non-negative handle, e.g. after taking 0, 1, 2 and
     * freeing 1 the next call returns 1.
     */
    public int newHandle()
    {
        // Get the lowest free handle and reserve it
        int bit = handles.nextClearBit(0);
        handles.set(bit);
        return bit;
    }

    /**
     * Freeing a handle that is not in use has no effect.
     */
    public void freeHandle(int handle)
    {
        // Clear this bit in the bitfield
        handles.clear(handle);
    }
}

/*
 * Describes which sequence numbers a provider holds for a request, and the times at the two ends,
 * together with a status code. Shared constants stand for error, unknown and empty answers, each
 * with the empty interval 0 to -1. make builds results, and update merges two answers from
 * different providers into one.
 */
package com.cydanex.dataflow.storeddata;

import com.cydanex.utils.IntInterval;
import com.cydanex.utils.LongInterval;

public class SequenceNumberResult extends StoredDataResult
{
    public final IntInterval sequenceInterval;
    public final LongInterval timeInterval;

    // if more fields added - update code in make/update functions

    public static final SequenceNumberResult error   = new SequenceNumberResult(Code.Error);
    public static final SequenceNumberResult unknown = new SequenceNumberResult(Code.NotComplete);
    public static final SequenceNumberResult empty   = new SequenceNumberResult(Code.Done);

    private SequenceNumberResult(Code code, IntInterval sequenceInterval, LongInterval timeInterval)
    {
        super(code);
        this.sequenceInterval = sequenceInterval;
        this.timeInterval = timeInterval;
    }

    private SequenceNumberResult(Code code)
    {
        this(code,
             new IntInterval(0, -1),
             new LongInterval(0L, -1L));
    }

    /**
     * Error always yields the shared error constant, whatever the numbers. A new result is built
     * only when both ranges are ordered; a reversed range falls back to the shared empty for Done
     * and to unknown otherwise.
     */
    public static SequenceNumberResult make(Code code, int first, long firstTime, int last, long lastTime)
    {
        if (code == Code.Error)
            return error;
        if (first <= last && firstTime <= lastTime)
            return new SequenceNumberResult(code,
                                            new IntInterval(first, last),
                                            new LongInterval(firstTime, lastTime));
        else
            return (code == Code.Done) ? empty : unknown;
    }

    /**
     * Priority runs Done first (a before b), then errors, then empty intervals; an error replaces
     * a only when a is an empty NotComplete such as unknown. Otherwise the span widens to the
     * lower first and the higher last, each taking its time from the side that supplied it: a at
     * 10-20 with b at 5-15 gives 5-20, with the first time from b and the last from a.
     */
    public static SequenceNumberResult update(SequenceNumberResult a, SequenceNumberResult b)
    {
        if (a.done())
            return a;
        if (b.done())
            return b;

        if (b.error())
            return (a.notComplete() && a.sequenceInterval.isEmpty()) ?
                   b :
                   a;

        if (a.error())
            return (b.sequenceInterval.isEmpty()) ?
                   a :
                   b;

        if (a.sequenceInterval.isEmpty())
            return b;
        if (b.sequenceInterval.isEmpty())
            return a;

        int first = a.sequenceInterval.getFirst();
        long firstTime = a.timeInterval.getFirst();
        if (b.sequenceInterval.getFirst() < first)
        {
            first = b.sequenceInterval.getFirst();
            firstTime = b.timeInterval.getFirst();
        }

        int last = a.sequenceInterval.getLast();
        long lastTime = a.timeInterval.getLast();
        if (b.sequenceInterval.getLast() > last)
        {
            last = b.sequenceInterval.getLast();
            lastTime = b.timeInterval.getLast();
        }

        // When b adds nothing, a is returned itself and keeps its own code; a widened span is
        // always NotComplete.
        if (first == a.sequenceInterval.getFirst() &&
            last == a.sequenceInterval.getLast())
            return a;
        return new SequenceNumberResult(Code.NotComplete,
                                        new IntInterval(first, last),
                                        new LongInterval(firstTime, lastTime));
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean ret = (obj instanceof SequenceNumberResult) &&
                      super.equals(obj);
        if (!ret)
            return false;

        SequenceNumberResult other = (SequenceNumberResult)obj;
        return sequenceInterval.equals(other.sequenceInterval) &&
               timeInterval.equals(other.timeInterval);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() +
               3*sequenceInterval.hashCode() +
               7*timeInterval.hashCode();
    }

    @Override
    public String toString()
    {
        return super.toString() + " " + sequenceInterval + " " + timeInterval;
    }
}

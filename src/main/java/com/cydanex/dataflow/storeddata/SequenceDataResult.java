/*
 * Holds sequence data together with the sequence-number intervals it covers, and offers a helper
 * that keeps querying a provider until a request is satisfied.
 */
package com.cydanex.dataflow.storeddata;

import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.CollectionUtils;
import com.cydanex.utils.IntIntervals;

import java.util.Collection;
import java.util.LinkedList;

public class SequenceDataResult extends StoredDataResult
{
    public final Collection<DataSequenceTimeBytes> data;
    public final IntIntervals intervals;

    public SequenceDataResult(Collection<DataSequenceTimeBytes> newData, IntIntervals intervals, Code code)
    {
        super(code);
        data = CollectionUtils.getNonEmptyCollection(newData);
        this.intervals = intervals;
    }

    public SequenceDataResult(Code code)
    {
        this(null, IntIntervals.empty, code);
    }

    @Override
    public String toString()
    {
        return (error()) ?
            super.toString() :
            super.toString() + " " + data.size() + " in " + intervals;
    }

    /**
     * Repeats provider calls, each time asking only for the intervals not yet covered and only for
     * the remaining item budget, and unions what comes back. Example: desired 0-99 with max 50; a
     * first answer of 30 items covering 0-29 leaves 30-99 and a budget of 20; a second NotComplete
     * answer of 20 items ends the loop with NotComplete and 50 items. Any error drops all data
     * gathered so far.
     */
    public static SequenceDataResult getAllSequenceData(IStoredDataProvider provider, TypeDescriptor td, IntIntervals desiredIntervals, int maxGetCount)
    {
        int remaining = maxGetCount;
        if (desiredIntervals.isEmpty() || remaining <= 0)
            return new SequenceDataResult(Code.Done);

        IntIntervals ret = IntIntervals.empty;
        IntIntervals currentIntervals = desiredIntervals;
        LinkedList<DataSequenceTimeBytes> currentData = new LinkedList<DataSequenceTimeBytes>();
        while (true)
        {
            SequenceDataResult result = provider.getSequenceData(td, currentIntervals, remaining);
            if (result.error())
                return new SequenceDataResult(Code.Error);
            currentData.addAll(result.data);
            ret = IntIntervals.union(ret, result.intervals);
            currentIntervals = IntIntervals.subtract(currentIntervals, result.intervals);

            if (result.done() ||
               currentIntervals.isEmpty())
                return new SequenceDataResult(currentData, ret, Code.Done);

            // The budget shrinks by the number of items received, not by the length of the
            // intervals covered.
            remaining -= result.data.size();
            if (remaining <= 0)
                return new SequenceDataResult(currentData, ret, Code.NotComplete);
        }
    }
}

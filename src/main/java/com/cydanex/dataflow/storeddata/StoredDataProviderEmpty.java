/*
 * Provider that holds nothing. Interval and latest-data requests answer NotComplete, so a nested
 * chain keeps asking later providers. Sequence-data requests answer Done with no items, which the
 * nested provider also treats as a reason to move on.
 */
package com.cydanex.dataflow.storeddata;

import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.IntIntervals;

public class StoredDataProviderEmpty implements IStoredDataProvider
{
    public String getIdentifier()
    {
        return "Empty";
    }

    public String getRequestStatus(boolean resetCounters)
    {
        return "empty";
    }

    public SequenceNumberResult getSequenceInterval(TypeDescriptor td, long timeFrom, long timeTo)
    {
        return SequenceNumberResult.unknown;
    }

    public SequenceDataResult getSequenceData(TypeDescriptor td, IntIntervals desiredIntervals, int maxGetCount)
    {
        return new SequenceDataResult(StoredDataResult.Code.Done);
    }

    public LatestDataResult getLatestData(TypeDescriptor td)
    {
        return new LatestDataResult(null, StoredDataResult.Code.NotComplete);
    }
}

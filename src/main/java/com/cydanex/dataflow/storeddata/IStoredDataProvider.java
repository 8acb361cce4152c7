/*
 * Contract for a source of stored data keyed by TypeDescriptor: sequence-number ranges for a time
 * window, sequence data within sets of intervals, and the latest value per identifier.
 */
package com.cydanex.dataflow.storeddata;

import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.IntIntervals;

public interface IStoredDataProvider
{
    /**
     * Returns database identifier string
     *
     * @return database identifier string
     */
    String getIdentifier();

    String getRequestStatus(boolean reset);

    SequenceNumberResult getSequenceInterval(TypeDescriptor td, long timeFrom, long timeTo);
    SequenceDataResult getSequenceData(TypeDescriptor td, IntIntervals desiredIntervals, int maxGetCount);
    LatestDataResult getLatestData(TypeDescriptor td);
}

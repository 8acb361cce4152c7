/*
 * Query for stored data of one type descriptor over a set of integer intervals, limited by a
 * maximum item count. After the descriptor, the payload is the 4-byte max count followed by one
 * begin/end pair of ints for each interval.
 */
package com.cydanex.dataflow.storeddata.tcp;

import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.SequenceDataResult;
import com.cydanex.dataflow.storeddata.StoredDataResult;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.utils.IntInterval;
import com.cydanex.utils.IntIntervals;

import java.nio.ByteBuffer;

public class GetSequenceData extends GetBase<SequenceDataResult> {

    private final IntIntervals  intervals;
    private final int           maxCount;

    public GetSequenceData(TypeDescriptor descriptor, IntIntervals intervals, int maxCount) {
        super(descriptor);
        this.maxCount = maxCount;
        this.intervals = intervals;
    }

    public GetSequenceData(RecordInfo header, ByteBuffer buffer, int maxCount) {
        super(header, buffer);
        // A decoded request never asks for more than the receiver's limit: a client asking for
        // 5000 with a limit of 1024 gets 1024.
        this.maxCount = Math.min(buffer.getInt(), maxCount);
        // The interval count comes from the record size minus the 36 the header adds and the
        // 4-byte count, at 8 bytes a pair; a size of 60 gives (60-40)/8 = 2.
        this.intervals = readIntervals(buffer, (header.getRecordSize() - 36 - 4) / 8);
    }

    static IntIntervals readIntervals(ByteBuffer buffer, int count) {
        IntIntervals result = IntIntervals.empty;
        while (count-- > 0) {
            int begin = buffer.getInt();
            int end = buffer.getInt();
            result = IntIntervals.union(result, new IntIntervals(begin, end));
        }
        return result;
    }

    static void writeIntervals(ByteBuffer buffer, IntIntervals intervals) {
        while (!intervals.isEmpty()) {
            IntInterval interval = intervals.peekHead();
            buffer.putInt(interval.getFirst());
            buffer.putInt(interval.getLast());
            // Removing the head just written makes the next peekHead return the following
            // interval, and the loop stops once the set is empty.
            intervals = IntIntervals.subtract(intervals, new IntIntervals(interval));
        }
    }

    public IntIntervals getIntervals() {
        return intervals;
    }

    public int getMaxCount() {
        return maxCount;
    }

    @Override
    public void setError() {
        deliver(new SequenceDataResult(StoredDataResult.Code.Error));
    }

    @Override
    public int thisId() {
        return 0x20200000;
    }

    @Override
    public int thisSize() {
        // Matches thisToBuffer: 4 bytes for the count plus 8 for each interval, so 3 intervals
        // give 28.
        return 4 + intervals.count() * 8;
    }

    @Override
    public void thisToBuffer(ByteBuffer buffer) {
        buffer.putInt(maxCount);
        writeIntervals(buffer, intervals);
    }

    public String toString() {
        return intervals + " max " + maxCount + " from " + getDescriptor();
    }
}

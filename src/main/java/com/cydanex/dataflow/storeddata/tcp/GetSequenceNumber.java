/*
 * Query for the sequence-number interval of one type descriptor between two times. It has ID
 * 0x20800000 and a 16-byte payload holding the from time and the to time as longs.
 */
package com.cydanex.dataflow.storeddata.tcp;

import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.SequenceNumberResult;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.utils.TimeUtils;

import java.nio.ByteBuffer;

public class GetSequenceNumber extends GetBase<SequenceNumberResult> {

    /**
     * Full decoded record size: the 36 the header adds plus the 16-byte payload.
     */
    protected static final int sizeRecord = 52;

    /**
     * time is the lower bound and time1 the upper bound, as getFromTime and getToTime expose them.
     */
    private final long time, time1;

    public GetSequenceNumber(TypeDescriptor descriptor, long time, long time1) {
        super(descriptor);
        this.time = time;
        this.time1 = time1;
    }

    public GetSequenceNumber(RecordInfo header, ByteBuffer buffer) {
        super(header, buffer);
        this.time = buffer.getLong();
        this.time1 = buffer.getLong();
    }

    public long getFromTime() {
        return time;
    }

    public long getToTime() {
        return time1;
    }

    @Override
    public void setError() {
        // Failure hands the shared error result to any caller waiting in get.
        deliver(SequenceNumberResult.error);
    }

    @Override
    public int thisId() {
        return 0x20800000;
    }

    @Override
    public int thisSize() {
        return 16;
    }

    @Override
    public void thisToBuffer(ByteBuffer buffer) {
        buffer.putLong(time);
        buffer.putLong(time1);
    }

    @Override
    public String toString() {
        return TimeUtils.formatDate(time) + " <= " + getDescriptor() + " <= " + TimeUtils.formatDate(time1);
    }
}

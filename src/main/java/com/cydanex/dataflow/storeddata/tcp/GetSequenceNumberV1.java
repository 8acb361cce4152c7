/*
 * Older form of the sequence-number query: a single time plus a flag that picks either the first
 * sequence on or after that time or the last one on or before it. After the descriptor, the
 * payload is the time as a long and then the flag as a short, 10 bytes in all, under ID
 * 0x20100000.
 */
package com.cydanex.dataflow.storeddata.tcp;

import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.SequenceNumberResult;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.utils.TimeUtils;

import java.nio.ByteBuffer;

public class GetSequenceNumberV1 extends GetBase<SequenceNumberResult> {

    /**
     * 36 plus the 10-byte payload; a record of exactly this size under ID 0x20100000 is decoded as
     * this class.
     */
    protected static final int sizeRecord = 46;

    private final long time;
    private final boolean requestFirst;

    public GetSequenceNumberV1(TypeDescriptor descriptor, long time, boolean requestFirst) {
        super(descriptor);
        this.time = time;
        this.requestFirst = requestFirst;
    }

    public GetSequenceNumberV1(RecordInfo header, ByteBuffer buffer) {
        super(header, buffer);
        this.time = buffer.getLong();
        // Any nonzero short reads as true.
        this.requestFirst = buffer.getShort() != 0;
    }

    public boolean requestFirst() {
        return requestFirst;
    }

    public long getTime() {
        return time;
    }

    @Override
    public void setError() {
        deliver(SequenceNumberResult.error);
    }

    @Override
    public int thisId() {
        return 0x20100000;
    }

    @Override
    public int thisSize() {
        return 10;
    }

    @Override
    public void thisToBuffer(ByteBuffer buffer) {
        buffer.putLong(time);
        buffer.putShort((short) (requestFirst ? 1 : 0));
    }

    @Override
    public String toString() {
        return (requestFirst ? "First on or after" : "Last on or before") + " " + TimeUtils.formatDate(time) + " for "
                + getDescriptor();
    }
}

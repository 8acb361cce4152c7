/*
 * Raw competitor position plus a double offset that is written after the raw payload and read back
 * after it.
 */
package com.cydanex.dataflow.data;

import java.nio.ByteBuffer;
import java.util.UUID;

public class DataCompetitorPositionSnapped extends DataCompetitorPositionRaw {
    private final double offset;

    public DataCompetitorPositionSnapped(long sequence, long timestamp, UUID competitorId, PositionCompressed position, double offset) {
        super(sequence, timestamp, competitorId, position);
        this.offset = offset;
    }

    protected DataCompetitorPositionSnapped(long sequence, long timestamp, ByteBuffer buffer) {
        super(sequence, timestamp, buffer);
        // The super constructor consumes the UUID and the position, so the buffer is then at the
        // double.
        this.offset = buffer.getDouble();
    }

    public DataCompetitorPositionSnapped(DataSequenceTimeBytes dataBytes) {
        this(dataBytes.getSequence(), dataBytes.getTime(), ByteBuffer.wrap(dataBytes.getBytes()));
    }

    @Override
    public int id() {
        return 0x13;
    }

    @Override
    protected int this_size() {
        // 8 bytes for the offset plus the raw payload of 16 + position.size().
        return Double.BYTES + super.this_size();
    }

    @Override
    public void this_to_buffer(ByteBuffer buffer) {
        super.this_to_buffer(buffer);
        buffer.putDouble(offset);
    }

    public double getOffset() {
        return offset;
    }

    @Override
    public String toString() {
        return "CompetitorPositionSnapped " + formatData() + ", offset " + offset;
    }

    @Override
    public boolean equals(Object o) {
        boolean o_is = o instanceof DataCompetitorPositionSnapped;
        // Compares the offsets with ==, so a NaN offset never equals anything.
        if (o_is)
        	o_is = super.equals(o) && offset == ((DataCompetitorPositionSnapped) o).offset;
        return o_is;
    }
    
    @Override
    public int hashCode() {
        return super.hashCode();
    }
}

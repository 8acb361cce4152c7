/*
 * Sequence-time record that pairs a competitor UUID with a position offset. The offset is kept as
 * whole hundredths. It can be built from values, read from a ByteBuffer, or decoded from
 * DataSequenceTimeBytes, and this_to_buffer writes the fields in the same order that the buffer
 * constructor reads them.
 */
package com.cydanex.dataflow.data;

import com.cydanex.protocol.Helpers;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Calculated position offset of competitor
 */
public class DataCompetitorPositionOffset extends IDataSequenceTime {
    private final UUID competitorId;
    /**
     * Offset in hundredths; 1.5 is stored as 150, and 3.14159 becomes 314 and reads back as 3.14.
     */
    private final int  offsetHundredths;

    public DataCompetitorPositionOffset(long sequence, long timestamp, UUID competitorId, double offset) {
        super(sequence, timestamp);
        this.competitorId     = competitorId;
        offsetHundredths = (int)Math.round(offset * 100.0);
    }

    /**
     * Reads the UUID, then the int, matching the order of this_to_buffer.
     */
    protected DataCompetitorPositionOffset(long sequence, long timestamp, ByteBuffer buffer) {
        super(sequence, timestamp);
        this.competitorId     = Helpers.getUUID(buffer);
        this.offsetHundredths = buffer.getInt();
    }

    public DataCompetitorPositionOffset(DataSequenceTimeBytes bytes) {
        this(bytes.getSequence(), bytes.getTime(), ByteBuffer.wrap(bytes.getBytes()));
    }

    public UUID getCompetitor() {
        return competitorId;
    }

    public double getOffset() {
        return offsetHundredths / 100.0;
    }

    @Override
    public int id() {
        return 0x16;
    }

    @Override
    protected int this_size() {
        // The payload is 16 + 4 = 20 bytes.
        return 16	// competitorId
        	 + Integer.BYTES;	// offset
    }

    @Override
    protected void this_to_buffer(ByteBuffer buffer) {
        Helpers.putUUID(buffer, competitorId);
        buffer.putInt(offsetHundredths);
    }

    public String formatData() {
        return super.toString() + ", comp " + competitorId + ", offset " + getOffset();
    }

    @Override
    public String toString() {
        return "CompetitorPositionOffset " + formatData();
    }

    @Override
    public boolean equals(Object o) {
        // Compares the rounded value, so offsets 1.001 and 1.004 both store 100 and compare equal.
        boolean result = o instanceof DataCompetitorPositionOffset && super.equals(o);
        if (result) {
        	DataCompetitorPositionOffset dataCov = (DataCompetitorPositionOffset)o;
        	result = competitorId.equals(((DataCompetitorPositionOffset) o).competitorId)
        		   && offsetHundredths == dataCov.offsetHundredths;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses only inherited state; objects that are equal here also pass super.equals.
        return super.hashCode();
    }
}

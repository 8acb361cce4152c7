/*
 * Sequence-time record that pairs a competitor UUID with a compressed position. The payload is the
 * 16-byte UUID followed by the position's own encoding, and the buffer constructor reads them back
 * in that order. DataCompetitorPositionSnapped extends it and appends a further field.
 */
package com.cydanex.dataflow.data;

import com.cydanex.protocol.Helpers;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Position competitor
 */
public class DataCompetitorPositionRaw extends IDataSequenceTime {
    private final UUID               competitorId;
    private final PositionCompressed  position;

    public DataCompetitorPositionRaw(long sequence, long timestamp, UUID competitorId, PositionCompressed position) {
        super(sequence, timestamp);
        this.competitorId = competitorId;
        this.position     = position;
    }

    /**
     * Protected so the snapped subclass can read these fields first and then continue reading from
     * the same buffer.
     */
    protected DataCompetitorPositionRaw(long sequence, long timestamp, ByteBuffer buffer) {
        super(sequence, timestamp);
        this.competitorId = Helpers.getUUID(buffer);
        this.position     = new PositionCompressed(buffer);
    }

    public DataCompetitorPositionRaw(DataSequenceTimeBytes dataBytes) {
        this(dataBytes.getSequence(), dataBytes.getTime(), ByteBuffer.wrap(dataBytes.getBytes()));
    }

    public UUID getCompetitor() {
        return competitorId;
    }

    public PositionCompressed getPosition() {
        return position;
    }

    @Override
    public int id() {
        return 0x12;
    }

    @Override
    protected int this_size() {
        // The size grows with the position's own size, so it is not fixed.
        return 16 + position.size();	// competitorId + position
    }

    @Override
    protected void this_to_buffer(ByteBuffer buffer) {
        Helpers.putUUID(buffer, competitorId);
        position.to_buffer(buffer);
    }

    public String formatData() {
        return super.toString() + ", comp " + competitorId + ", pos " + position;
    }

    @Override
    public String toString() {
        return "CompetitorPositionRaw " + formatData();
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also accepts subclass instances such as
        // DataCompetitorPositionSnapped.
        boolean result = o instanceof DataCompetitorPositionRaw;
        if (result)
        	result = super.equals(o)
        		&& competitorId.equals(((DataCompetitorPositionRaw) o).competitorId)
        		&& position.equals(((DataCompetitorPositionRaw) o).position);
        return result;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}

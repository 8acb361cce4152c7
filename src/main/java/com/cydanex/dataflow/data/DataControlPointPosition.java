/*
 * Sequence-time record that holds a control point's UUID, an int order and a compressed position.
 * The payload layout is a 16-byte UUID, a 4-byte int, then the position's encoding. this_to_buffer
 * writes in that order and the private buffer constructor reads it back the same way. Decoding
 * from DataSequenceTimeBytes wraps the raw bytes and goes through that constructor.
 */
package com.cydanex.dataflow.data;

import com.cydanex.protocol.Helpers;

import java.nio.ByteBuffer;
import java.util.UUID;

public class DataControlPointPosition extends IDataSequenceTime {
    private final UUID              controlPointId;
    private final int                     order;
    private final PositionCompressed position;

    public DataControlPointPosition(
        long        sequence,
        long        timestamp,
        UUID        controlPointId,
        int         order,
        PositionCompressed position
    ) {
        super(sequence, timestamp);
        this.controlPointId = controlPointId;
        this.order          = order;
        this.position    	= position;
    }

    /**
     * Private: it is reached only through the DataSequenceTimeBytes constructor, which wraps the
     * raw payload.
     */
    private DataControlPointPosition(long sequence, long timestamp, ByteBuffer buffer) {
        super(sequence, timestamp);
        this.controlPointId = Helpers.getUUID(buffer);
        this.order          = buffer.getInt();
        this.position   	= new PositionCompressed(buffer);
    }

    public DataControlPointPosition(DataSequenceTimeBytes dataBytes) {
        this(dataBytes.getSequence(), dataBytes.getTime(), ByteBuffer.wrap(dataBytes.getBytes()));
    }

    public UUID getControlPointId() {
        return controlPointId;
    }

    public int getOrder() {
        return order;
    }

    public PositionCompressed getPosition() {
        return position;
    }

    @Override
    public int id() {
        return 0x14;
    }

    @Override
    protected int this_size() {
        // A fixed 20 bytes plus the variable position size.
        return 16 + Integer.BYTES + position.size();	// controlPointId + order + position
    }

    @Override
    protected void this_to_buffer(ByteBuffer buffer) {
        Helpers.putUUID(buffer, controlPointId);
        buffer.putInt(order);
        position.to_buffer(buffer);
    }

    @Override
    public String toString() {
    	return "ControlPointPosition " + super.toString() + ", CP-id " + controlPointId + ", order " + order + ", pos " + position;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when the base fields, the id, the order and the position all match.
        boolean result = o != null && o instanceof DataControlPointPosition;
        if (result)
        	result = super.equals(o)
        		   && controlPointId.equals(((DataControlPointPosition) o).controlPointId)
        		   && order == ((DataControlPointPosition) o).order
        		   && position.equals(((DataControlPointPosition) o).position);
        return result;
    }

    @Override
    public int hashCode() {
        // Uses only inherited state; equal objects have already passed super.equals.
        return super.hashCode();
    }
}

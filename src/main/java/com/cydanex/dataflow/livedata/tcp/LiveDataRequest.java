package com.cydanex.dataflow.livedata.tcp;

import com.cydanex.asio.record.IRecord;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.protocol.Helpers;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;
import java.util.UUID;

public class LiveDataRequest implements IRecord
{
    // The data to which we want to subscribe
    private final TypeDescriptor descriptor;
    
    // True for subscribe and false if we want to unsubscribe
    private final boolean subscribing;

    public LiveDataRequest(TypeDescriptor descriptor, boolean subscribing)
    {
        this.descriptor = descriptor;
        this.subscribing = subscribing;
    }

    public LiveDataRequest(ByteBuffer buffer)
    {
        UUID event = Helpers.getUUID(buffer);
        UUID race = Helpers.getUUID(buffer);
        int type = buffer.getInt();

        // A null race UUID means the descriptor covers the event only.
        this.descriptor = race == null ?
            new TypeDescriptor(event, type) :
            new TypeDescriptor(event, race, type);
        // Any non-zero short means subscribe.
        this.subscribing = buffer.getShort() == 0 ? false : true;
    }

    public RecordInfo getHeader()
    {
        // Fixed size: 16-byte event, 16-byte race, 4-byte type and 2-byte flag.
        return new RecordInfo(554696704,
                16+16+4+2);
    }

    // Write request to binary buffer
    public void toBuffer(ByteBuffer buffer)
    {
        // Event and race, equals null if not there
        Helpers.putUUID(buffer, descriptor.getEvent());
        // Event-only descriptors write a null race, which reads back as no race.
        Helpers.putUUID(buffer, descriptor.hasRace() ? descriptor.getRace() : null);

        // The type
        buffer.putInt(descriptor.getType());

        buffer.putShort((short)(subscribing ? 1 : 0));
    }

    // Return the type descriptor to which this request is made
    public TypeDescriptor getDescriptor()
    {
        return descriptor;
    }

    // True for subscription, false for unsubscription
    public boolean subscribe()
    {
        return subscribing;
    }

    @Override
    public String toString()
    {
        return (subscribing ? "Subscribe to " : "Unsubscribe from ") + descriptor;
    }
}

/*
 * Record carrying an event UUID followed by opaque payload bytes, tagged with an int type. The
 * header id is the type ORed with 0x11000000. The header size is 16 bytes for the UUID plus the
 * payload length. equals compares the type, the UUID and the payload contents, treating two nulls
 * as equal. hashCode mixes the same fields with null guards.
 */
package com.cydanex.dataflow.livedata.tcp;

import com.cydanex.asio.record.IRecord;
import com.cydanex.protocol.Helpers;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

public class EventWithData implements IRecord
{
    private final UUID event;
    private final int type;
    private final byte[] bytes;

    public EventWithData(UUID event, int type, byte[] bytes)
    {
        this.event = event;
        this.type = type;
        this.bytes = bytes;
    }
    
    public EventWithData(RecordInfo recordInfo, ByteBuffer buffer)
    {
        // The UUID takes 16 bytes and the remainder is payload. A record size of 20 leaves 4
        // payload bytes.
        this(Helpers.getUUID(buffer), recordInfo.getID(), Helpers.getBytes(buffer, recordInfo.getRecordSize()-16)); // event id
    }
    
    public RecordInfo getHeader()
    {
        // The size counts only the UUID and the payload, matching toBuffer.
        return new RecordInfo(0x11000000 | type,
                16+bytes.length); // event id
    }

    public void toBuffer(ByteBuffer buffer)
    {
        Helpers.putUUID(buffer, event);
        buffer.put(bytes);
    }
    
    public int getType()
    {
        return type;
    }
    
    public UUID getEvent()
    {
        return event;
    }
    
    public byte [] getBytes()
    {
        return bytes;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof EventWithData))
            return false;

        EventWithData o2 = (EventWithData)o;
        if (type != o2.type)
            return false;

        // Two null events count as equal, and a null on this side alone fails.
        if (event != o2.event && (event == null || !event.equals(o2.event)))
            return false;

        if (bytes != o2.bytes && (bytes == null || !Arrays.equals(bytes, o2.bytes)))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Multiplier 11. A null event contributes 0, as does a null payload through
        // Arrays.hashCode.
        int hash = 7;
        hash = 11 * hash + type;
        hash = 11 * hash + (event != null ? event.hashCode() : 0);
        hash = 11 * hash + Arrays.hashCode(bytes);
        return hash;
    }
}

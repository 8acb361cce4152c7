/*
 * Record carrying an EventRace followed by opaque payload bytes, tagged with an int type. The
 * header id is the type ORed with 0x10000000. The header size is 32 bytes for the event and race
 * plus the payload length. equals compares the type, the EventRace and the payload contents.
 * hashCode mixes the same three, so equal records hash alike.
 */
package com.cydanex.dataflow.livedata.tcp;

import com.cydanex.asio.record.IRecord;
import com.cydanex.dataflow.data.EventRace;
import com.cydanex.protocol.Helpers;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class EventRaceWithData implements IRecord
{
    private final EventRace eventRace;
    private final int type;
    private final byte[] bytes;

    public EventRaceWithData(EventRace eventRace, int type, byte[] bytes)
    {
        this.eventRace = eventRace;
        this.type = type;
        this.bytes = bytes;
    }
    
    public EventRaceWithData(RecordInfo recordInfo, ByteBuffer buffer)
    {
        // After the EventRace is read, the rest of the record is payload. A record size of 42
        // leaves 42 - 32 = 10 payload bytes.
        this(new EventRace(buffer), recordInfo.getID(), Helpers.getBytes(buffer, recordInfo.getRecordSize()-(16+16))); // event and race
    }
    
    public RecordInfo getHeader()
    {
        // With a 10-byte payload the size is 16 + 16 + 10 = 42, which matches what toBuffer
        // writes.
        return new RecordInfo(0x10000000 | type,
                16+16+bytes.length); // event and race
    }

    public void toBuffer(ByteBuffer buffer)
    {
        eventRace.to_buffer(buffer);
        buffer.put(bytes);
    }
    
    public int getType()
    {
        return type;
    }
    
    public EventRace getEventRace()
    {
        return eventRace;
    }
    
    public byte [] getBytes()
    {
        return bytes;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof EventRaceWithData))
            return false;

        EventRaceWithData o2 = (EventRaceWithData)o;
        if (type != o2.type)
            return false;

        // Reference equality first, so two null EventRace fields compare equal, and equals is used
        // only when this side is non-null.
        if (eventRace != o2.eventRace && (eventRace == null || !eventRace.equals(o2.eventRace)))
            return false;

        if (bytes != o2.bytes && (bytes == null || !Arrays.equals(bytes, o2.bytes)))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // The multipliers are 31, and Arrays.hashCode gives 0 for a null payload.
        int hash = 7;
        hash = 31 * hash + type;
        hash = 31 * hash + eventRace.hashCode();
        hash = 31 * hash + Arrays.hashCode(bytes);
        return hash;
    }
}

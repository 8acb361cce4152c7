/*
 * Identifies a stream of data by an event identifier, an optional race identifier and an int data
 * type, and reads and writes that triple to a ByteBuffer. There are two wire layouts: the full one
 * always carries the race slot, and the trimmed one leaves it out when race is null, so a reader
 * of trimmed data must be told separately whether a race follows. Equality, hashing and ordering
 * all use the same three fields, so instances can key both hash and sorted collections.
 */
package com.cydanex.dataflow.protocol;

import com.cydanex.dataflow.data.DataTypes;
import com.cydanex.dataflow.data.EventRace;
import com.cydanex.protocol.Helpers;
import com.cydanex.utils.Comparators;

import java.nio.ByteBuffer;
import java.util.UUID;

public class TypeDescriptor implements Comparable<TypeDescriptor>
{
    private final UUID event;
    private final UUID race;
    private final int type;

    public TypeDescriptor(UUID event, UUID race, int type)
    {
        this.event = event;
        this.race = race;
        this.type = type;
    }

    public TypeDescriptor(EventRace eventRace, int type)
    {
        this(eventRace.event(), eventRace.race(), type);
    }

    public TypeDescriptor(UUID event, int type)
    {
        this(event, null, type);
    }

    /**
     * Reads the full layout and always consumes a race slot; it pairs with toBuffer.
     */
    public TypeDescriptor(ByteBuffer buffer)
    {
        this.event = Helpers.getUUID(buffer);
        this.race = Helpers.getUUID(buffer);
        this.type = buffer.getInt();
    }

    /**
     * Pairs with toBufferTrim; hasRace must match what the writer's hasRace() returned, or every
     * field after the event is read from the wrong offset.
     */
    public TypeDescriptor(ByteBuffer buffer, boolean hasRace)
    {
        this.event = Helpers.getUUID(buffer);
        this.race = hasRace ? Helpers.getUUID(buffer) : null;
        this.type = buffer.getInt();
    }

    public void toBufferTrim(ByteBuffer buffer)
    {
        Helpers.putUUID(buffer, event);
        if (hasRace())
            Helpers.putUUID(buffer, race);
        buffer.putInt(type);
    }

    public void toBuffer(ByteBuffer buffer)
    {
        Helpers.putUUID(buffer, event);
        Helpers.putUUID(buffer, race);
        buffer.putInt(type);
    }

    public boolean hasRace()
    {
        return (race != null);
    }

    public UUID getEvent()
    {
        return event;
    }

    public UUID getRace()
    {
        return race;
    }

    public EventRace getEventRace()
    {
        return new EventRace(event, race);
    }

    public int getType()
    {
        return type;
    }

    @Override
    public String toString()
    {
        if (race == null)
            return event + "|" + DataTypes.dataTypeToString(type);
        return event + "," + race + "|" + DataTypes.dataTypeToString(type);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof TypeDescriptor))
            return false;
        TypeDescriptor other = (TypeDescriptor)obj;
        return (type == other.type) &&
               Comparators.equalObjects(event, other.event) &&
			   Comparators.equalObjects(race, other.race);
    }

    @Override
    public int hashCode()
    {
        int hash = 3;
        hash = 23 * hash + (this.event != null ? this.event.hashCode() : 0);
        hash = 23 * hash + (this.race != null ? this.race.hashCode() : 0);
        hash = 23 * hash + type;
        return hash;
    }

    /**
     * Orders by event, then race, then type; for example, two descriptors with equal event and
     * race and types 2 and 5 compare as 2 - 5 = -3.
     */
    public int compareTo(TypeDescriptor other)
    {
        int ret;
        ret = Comparators.compareUUIDs(event, other.event);
        if (ret != 0)
            return ret;
        ret = Comparators.compareUUIDs(race, other.race);
        if (ret != 0)
            return ret;
        return type - other.type;
    }

    /**
     * Counts 32 bytes for the two identifiers plus 4 for the int type, the length of the full
     * layout written by toBuffer.
     */
    public static final int size = 4*8 + 4;
}

/*
 * Pairs an event UUID with a race UUID and reads or writes them as a fixed 32-byte block, event
 * first, which matches the size constant.
 */
package com.cydanex.dataflow.data;

import com.cydanex.protocol.Helpers;
import com.cydanex.utils.Comparators;

import java.nio.ByteBuffer;
import java.util.UUID;

public class EventRace {
	private final UUID event;
	private final UUID race;

	public final static int size = 32;

	public EventRace(UUID event, UUID race) {
		this.event = event;
		this.race = race;
	}

	public EventRace(ByteBuffer buf) {
		this.event = Helpers.getUUID(buf);
		this.race = Helpers.getUUID(buf);
	}

	public void to_buffer(ByteBuffer buf) {
		Helpers.putUUID(buf, event);
		Helpers.putUUID(buf, race);
	}

	public UUID event() { return event; }
	public UUID race() { return race; }

	public String toString() {
		// With a null race, only the event is printed.
		if(race == null)
			return event.toString();

		return event + "," + race;
	}

	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof EventRace))
			return false;

		EventRace other = (EventRace)o;

		return Comparators.equalObjects(event, other.event) &&
				Comparators.equalObjects(race, other.race);
	}

	@Override
	public int hashCode() {
		// Combines both hashes with multiplier 83 and treats a null UUID as 0, so it agrees with
		// the null-tolerant equals.
		int hash = 7;
		hash = 83 * hash + (this.event != null ? this.event.hashCode() : 0);
		hash = 83 * hash + (this.race != null ? this.race.hashCode() : 0);
		return hash;
	}
}

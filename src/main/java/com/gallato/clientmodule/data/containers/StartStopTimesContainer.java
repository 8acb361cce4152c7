/*
 * Keeps the latest start/stop times for events and races as attachments, under one lazily created
 * attachment key per type. Callbacks created by subscribe feed updates through set, which keeps an
 * update only if it is newer than the stored one. get reads the attachment back.
 */
package com.gallato.clientmodule.data.containers;

import com.cydanex.client.io.TypeController;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.data.StartStopTimesData;
import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.Attachments;

public class StartStopTimesContainer {

	private static AttKey eventKey = null;
	private static AttKey raceKey = null;

	/**
	 * Stores only when nothing is attached yet or newData's timestamp is strictly greater, e.g.
	 * stored 100 with new 100 returns false and keeps the old data, while new 101 replaces it and
	 * returns true.
	 */
	private static <A extends Attachments> boolean storeIfNewer(A parent, AttKey key, StartStopTimesData newData) {
		if (eventKey == null)
			eventKey = Event.newAttKey();

		StartStopTimesData oldData;
		if ((oldData = (StartStopTimesData)parent.getAttachment(key)) != null &&
				newData.getTimestamp() <= oldData.getTimestamp())
			return false;

		parent.setAttachment(key, newData);
		return true;
	}

	public static StartStopTimesData get(Event event) {
		// Until the first set call creates the key, no event can hold data, so null is returned
		// without touching the event.
		return (eventKey == null) ? null : (StartStopTimesData)event.getAttachment(eventKey);
	}

	public static boolean set(Event event, StartStopTimesData ssTimes) {
		if (eventKey == null)
			eventKey = Event.newAttKey();

		return storeIfNewer(event, eventKey, ssTimes);
	}

	public static TypeController subscribe(Event event, IDataHook<Event, StartStopTimesData> dataHook) {
		// The returned controller comes straight from StartStopTimesData; updates then arrive
		// through set before the hook sees them.
		return StartStopTimesData.subscribeEvent(event, new EventDataCallback(dataHook));
	}

	public static StartStopTimesData get(Race race) {
		return (raceKey == null) ? null : (StartStopTimesData)race.getAttachment(raceKey);
	}

	public static boolean set(Race race, StartStopTimesData ssTimes) {
		if (raceKey == null)
			raceKey = Race.newAttKey();

		return storeIfNewer(race, raceKey, ssTimes);
	}

	public static TypeController subscribe(Race race, IDataHook<Race, StartStopTimesData> dataHook) {
		return StartStopTimesData.subscribeRace(race, new RaceDataCallback(dataHook));
	}

}

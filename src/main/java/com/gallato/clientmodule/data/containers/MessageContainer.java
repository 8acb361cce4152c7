/*
 * Keeps race and event messages in two independent ways. The latest-message path uses set, called
 * by EventMessageCallback and RaceMessageCallback, to hold a map from message kind to the newest
 * message, attached under eventKey or raceKey. The sequence path uses attach to place a
 * caller-built container under eventSequenceKey or raceSequenceKey, which EventSequenceCallback
 * and RaceSequenceCallback fill from a ranged subscribe. All four keys are static and created
 * lazily, so get returns null before the first set, and sequence data is only kept after attach.
 */
package com.gallato.clientmodule.data.containers;

import com.cydanex.client.io.TypeController;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.data.MessageData;
import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.Attachments;

import java.util.HashMap;
import java.util.Map;

public class MessageContainer {
	
	/**
	 * Keys for the latest-per-kind maps; private because only set and get touch them.
	 */
	private static AttKey eventKey				= null;
	private static AttKey raceKey				= null;
	
	// Assigned by attach; the sequence callbacks drop messages for objects with no container.
	static AttKey eventSequenceKey				= null;
	static AttKey raceSequenceKey				= null;
	
	/**
	 * Shared by both set overloads: creates the kind map on first use, then stores the message
	 * only if no message of its kind exists or it is strictly newer, returning whether it was
	 * stored.
	 */
	private static
	<A extends Attachments>
	boolean storeIfNewer(
		A attachments,
		AttKey attKey,
		MessageData messageData
	) {
		@SuppressWarnings("unchecked")
		Map<Integer,MessageData> map = (Map<Integer,MessageData>) attachments.getAttachment(attKey);
		if (map == null) {
			map = new HashMap<Integer,MessageData>();
			attachments.setAttachment(attKey, map);
		}

		// Messages are compared only with earlier ones of the same kind, so kinds 1 and 2 each
		// keep their own latest entry.
		Integer kind = messageData.getKind();
		MessageData oldData = map.get(kind);
		// Equal timestamps are rejected: stored 200 and incoming 200 gives false; incoming 201
		// replaces it.
		if ((oldData != null) && (messageData.getTimestamp() <= oldData.getTimestamp()))
			return false;
		else
			map.put(kind, messageData);
		return true;
	}
	
	public static
	Map<Integer,MessageData> get(
		Event event
	) {
		if (eventKey == null) {
			return null;
		}
		else {
			// Null both before any set and for an event that has never had a message stored.
			return (Map<Integer,MessageData>) event.getAttachment(eventKey);
		}
	}

	public static
	boolean set(
		Event event,
		MessageData messageData
	) {
		if (eventKey == null) {
			eventKey = Event.newAttKey();
		}
		return storeIfNewer(event, eventKey, messageData);
	}

	public static
	Map<Integer,MessageData> get(
		Race race
	) {
		if (raceKey == null) {
			return null;
		}
		else {
			return (Map<Integer,MessageData>) race.getAttachment(raceKey);
		}
	}
	
	public static
	boolean set(
		Race race,
		MessageData messageData
	) {
		if (raceKey == null) {
			raceKey = Race.newAttKey();
		}
		return storeIfNewer(race, raceKey, messageData);
	}

	public static TypeController
	subscribe(
		Event event,
		IDataHook<Event,MessageData> hook
	) {
		TypeController controller = MessageData.subscribeLatest(event, new EventMessageCallback(hook));
		return controller;
	}

	public static TypeController
	subscribe(
		Race race,
		IDataHook<Race,MessageData> hook
	) {
		TypeController controller = MessageData.subscribeLatest(race, new RaceMessageCallback(hook));
		return controller;
	}

	/**
	 * Unlike the latest-message maps, sequence containers are not created on demand, so this must
	 * run before the ranged subscribe for the event's messages to be kept.
	 */
	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<MessageData>
	>
	void attach(
		Event event,
		com.gallato.clientmodule.data.containers.ITimeObjectContainer.Factory<C> factory
	) {
		if (eventSequenceKey == null) {
			eventSequenceKey = Event.newAttKey();
		}
		event.setAttachment(eventSequenceKey, factory.newContainer());
	}

	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<MessageData>
	>
	void attach(
		Race race,
		com.gallato.clientmodule.data.containers.ITimeObjectContainer.Factory<C> factory
	) {
		if (raceSequenceKey == null) {
			raceSequenceKey = Race.newAttKey();
		}
		race.setAttachment(raceSequenceKey, factory.newContainer());
	}

	/**
	 * Ranged subscription for the sequence path; messages land only in a container placed earlier
	 * by attach.
	 */
	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<MessageData>
	>
	TypeController subscribe(
		Event event,
		long startTime,
		long endTime,
		IDataHook<Event,MessageData> hook
	) {
		TypeController controller = MessageData.subscribeSequence(event, new EventSequenceCallback(hook), startTime, endTime);
		return controller;
	}

	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<MessageData>
	>
	TypeController subscribe(
		Race race,
		long startTime,
		long endTime,
		IDataHook<Race,MessageData> hook
	) {
		TypeController controller = MessageData.subscribeSequence(race, new RaceSequenceCallback(hook), startTime, endTime);
		return controller;
	}
}

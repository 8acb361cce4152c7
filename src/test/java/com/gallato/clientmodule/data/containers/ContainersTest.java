/*
 * Feeds serialised data items to each container's subscription through liveData and checks what
 * the containers keep and what the hook receives. The hook helper adds every item it is handed to
 * hooked, so the size of hooked counts deliveries across all subscriptions in a test. The event,
 * its race, two competitors and two control points are built again for each test.
 */
package com.gallato.clientmodule.data.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.data.DataCompetitorPositionRaw;
import com.cydanex.dataflow.data.DataControlPointPosition;
import com.cydanex.dataflow.data.DataHelper;
import com.cydanex.dataflow.data.DataLatestMessage;
import com.cydanex.dataflow.data.DataMarksPassed;
import com.cydanex.dataflow.data.DataOnlineMessage;
import com.cydanex.dataflow.data.DataRoute;
import com.cydanex.dataflow.data.DataSequenceMessage;
import com.cydanex.dataflow.data.DataStartStopTimes;
import com.cydanex.dataflow.data.IData;
import com.cydanex.dataflow.data.PositionCompressed;
import com.gallato.clientmodule.Competitor;
import com.gallato.clientmodule.ControlPoint;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.Route;
import com.gallato.clientmodule.data.CompetitorPositionRawData;
import com.gallato.clientmodule.data.ControlPointPositionData;
import com.gallato.clientmodule.data.MessageData;
import com.gallato.clientmodule.data.TimeObject;
import com.gallato.clientmodule.details.Attachments;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

/**
 * Each container fed through its subscription's callback, as live data arrives.
 */
public class ContainersTest {

	static UUID id(int n) {
		return UUID.fromString(String.format("0e7a1c52-5d1b-4c35-9a7e-%012x", n));
	}

	/**
	 * Serialises the item the way it would arrive from the server.
	 */
	static byte[] bytes(IData data) {
		return DataHelper.dataToBytes(data);
	}

	/**
	 * Fixes the longitude at 10.7 and sets only the latitude, so each position can be told apart
	 * by its latitude.
	 */
	static PositionCompressed at(double lat) {
		return new PositionCompressed(10.7, lat, 0.0, 0.0, 0.0);
	}

	private final Event event = new Event(id(1), "Sample");
	private final Race race = event.addRace(id(2), "Race 1");
	private final Competitor alpha = event.addCompetitor(id(0x101), "Alpha", "ALP", "NOR", null);
	private final Competitor bravo = event.addCompetitor(id(0x102), "Bravo", "BRA", "SWE", null);
	private final ControlPoint start = event.addControlPoint(id(0x401), "Start", true, 59.88, 59.881, 10.70, 10.702);
	private final ControlPoint buoy = event.addControlPoint(id(0x402), "Buoy", false);
	private final List<TimeObject> hooked = new ArrayList<TimeObject>();

	/**
	 * Generic so that one hook fits every container's subscribe method.
	 */
	private <A extends Attachments, T extends TimeObject> IDataHook<A, T> hook() {
		return (attachments, data) -> hooked.add(data);
	}

	@Test
	public void positionsAreKeptOncePerTimeForAttachedCompetitors() {
		RaceCompetitor raceAlpha = race.getRaceCompetitor(alpha);
		// Only alpha gets a container, so bravo's position is not kept.
		CompetitorPositionRawContainer.attach(Collections.singletonList(raceAlpha), new TimestampContainer.Factory<CompetitorPositionRawData>());
		TypeController positions = CompetitorPositionRawContainer.subscribe(race, 0, Long.MAX_VALUE, hook());
		positions.liveData(bytes(new DataCompetitorPositionRaw(1, 1000, id(0x101), at(59.881))));
		positions.liveData(bytes(new DataCompetitorPositionRaw(2, 2000, id(0x101), at(59.882))));
		// Sequence 3 repeats alpha's time 1000, so it is neither kept nor hooked; 4 belongs to
		// unattached bravo and 5 names an unknown competitor, which leaves 2 items hooked.
		positions.liveData(bytes(new DataCompetitorPositionRaw(3, 1000, id(0x101), at(59.883))));
		positions.liveData(bytes(new DataCompetitorPositionRaw(4, 1000, id(0x102), at(59.884))));
		positions.liveData(bytes(new DataCompetitorPositionRaw(5, 1000, id(0x199), at(59.885))));

		assertEquals(2, hooked.size());
		TimestampContainer<CompetitorPositionRawData> kept = CompetitorPositionRawContainer.get(raceAlpha);
		assertEquals(59.881, kept.floor(1500).getLatitude(), 1e-6);
		// higher looks strictly after 1000, so it finds the item at 2000.
		assertEquals(2000, kept.higher(1000).getTimestamp());
		assertNull(CompetitorPositionRawContainer.get(race.getRaceCompetitor(bravo)));
	}

	@Test
	public void controlPointKeepsBothMarksOfOneTime() {
		ControlPointPositionContainer.attach(event, new TimestampContainer.Factory<ControlPointPositionData>());
		// subscribing hands in both marks of the start at time 1000
		TypeController marks = ControlPointPositionContainer.subscribe(event, 1000, Long.MAX_VALUE, hook());
		marks.liveData(bytes(new DataControlPointPosition(1, 1000, id(0x401), 1, at(59.881))));
		// The live mark at 1000 repeats one of the two handed in on subscribing, so only the mark
		// at 3000 is added: 2 + 1 = 3.
		marks.liveData(bytes(new DataControlPointPosition(2, 3000, id(0x401), 0, at(59.882))));

		assertEquals(3, hooked.size());
		TimestampContainer<ControlPointPositionData> kept = ControlPointPositionContainer.get(start);
		assertEquals(3, kept.size());
		// For the buoy, get returns an empty container rather than null.
		assertTrue(ControlPointPositionContainer.get(buoy).isEmpty());
	}

	@Test
	public void latestItemsReplaceOnlyOlderOnes() {
		Route route = event.addRoute(id(0x301), "Course");
		TypeController routes = RouteContainer.subscribe(race, hook());
		routes.liveData(bytes(new DataRoute(id(0x301), 2000, Arrays.asList(id(0x401), id(0x402)))));
		// This route has the same time, 2000, as the first one, so it does not replace it and the
		// points stay start then buoy.
		routes.liveData(bytes(new DataRoute(id(0x301), 2000, Arrays.asList(id(0x402)))));
		assertEquals(Arrays.asList(start, buoy), RouteContainer.get(route).getPoints());

		TypeController passings = MarkPassingsContainer.subscribe(race, hook());
		passings.liveData(bytes(new DataMarksPassed(id(0x101), 2000, Arrays.asList(new DataMarksPassed.Entry(id(0x401), 1500)))));
		// A passings list at the older time 1000 cannot replace the one at 2000.
		passings.liveData(bytes(new DataMarksPassed(id(0x101), 1000, Arrays.asList(new DataMarksPassed.Entry(id(0x402), 900)))));
		assertEquals(start, MarkPassingsContainer.get(race.getRaceCompetitor(alpha)).getPassings().get(0).getControlPoint());

		// Event and race times are kept apart, so the race updates below leave the event's 1500
		// unchanged.
		StartStopTimesContainer.subscribe(event, hook()).liveData(bytes(new DataStartStopTimes(2000, 1500, 0)));
		TypeController raceTimes = StartStopTimesContainer.subscribe(race, hook());
		raceTimes.liveData(bytes(new DataStartStopTimes(2000, 1600, 0)));
		// This repeats time 2000, so 1700 is dropped and 1600 stays.
		raceTimes.liveData(bytes(new DataStartStopTimes(2000, 1700, 0)));
		assertEquals(1500, StartStopTimesContainer.get(event).getStartTime());
		assertEquals(1600, StartStopTimesContainer.get(race).getStartTime());
		// One route, one passings list, one event time and one race time were hooked.
		assertEquals(4, hooked.size());
	}

	@Test
	public void messagesOnlineLatestAndBySequence() {
		List<String> online = new ArrayList<String>();
		// Online messages go to their own callback with isLive set to true, not through the hook.
		MessageData.subscribeOnline(event, (e, message, isLive) -> online.add(message.getText() + " " + isLive))
				.liveData(bytes(new DataOnlineMessage(1000, 3, 7L, "hello", null)));
		assertEquals(Arrays.asList("hello true"), online);

		TypeController latest = MessageContainer.subscribe(event, hook());
		latest.liveData(bytes(new DataLatestMessage(3, 7L, 2000, "new", null)));
		// This message has the same first value, 3, as "new" but an older time, so it is ignored,
		// while the entry under 4 is stored apart, which gives 2 entries.
		latest.liveData(bytes(new DataLatestMessage(3, 8L, 1000, "old", null)));
		latest.liveData(bytes(new DataLatestMessage(4, 7L, 1000, "other", null)));
		assertEquals("new", MessageContainer.get(event).get(3).getText());
		assertEquals(2, MessageContainer.get(event).size());

		MessageContainer.attach(race, new TimestampContainer.Factory<MessageData>());
		TypeController sequence = MessageContainer.subscribe(race, 0, Long.MAX_VALUE, hook());
		sequence.liveData(bytes(new DataSequenceMessage(1, 1000, 3, 7L, "a", null)));
		// The repeated sequence 1 is dropped, so the 2 latest messages above plus sequences 1 and
		// 2 make 4 items hooked.
		sequence.liveData(bytes(new DataSequenceMessage(1, 1000, 3, 7L, "a", null)));
		sequence.liveData(bytes(new DataSequenceMessage(2, 2000, 3, 7L, "b", null)));
		assertEquals(4, hooked.size());
	}
}

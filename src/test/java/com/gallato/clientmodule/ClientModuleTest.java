/*
 * Builds an event from a parameter file resource, then checks its setup, its printed summary and
 * live data delivered through a data controller. The event, race and competitor fields are built
 * again for each test from the same resource. The live test runs the controller on its own thread
 * until a position for the subscribed race arrives, then stops it.
 */
package com.gallato.clientmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallato.clientmodule.data.CompetitorPositionRawData;
import com.gallato.clientmodule.data.DataController;
import com.gallato.clientmodule.data.containers.CompetitorPositionRawContainer;
import com.gallato.clientmodule.data.containers.RouteContainer;
import com.gallato.clientmodule.data.containers.TimestampContainer;
import com.gallato.clientmodule.setup.Info;
import com.gallato.clientmodule.setup.KeyValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ClientModuleTest {

	/**
	 * Makes an id whose last group is n written as twelve hex digits, so 0x101 ends in
	 * 000000000101.
	 */
	static UUID id(int n) {
		return UUID.fromString(String.format("0e7a1c52-5d1b-4c35-9a7e-%012x", n));
	}

	private final Event event = KeyValue.setup(getClass().getResource("event.txt"));
	private final Race race = event.getRaceById(id(2));
	private final Competitor alpha = event.getCompetitorById(id(0x101));

	@Test
	public void setupBuildsEventFromParameterFile() {
		ControlPoint start = event.getControlPointById(id(0x401));
		assertEquals("Dinghy", alpha.getCompetitorClass().getName());
		assertEquals(event.getRouteById(id(0x301)), race.getRaceCompetitor(alpha).getRoute());
		// The second competitor has no route in the race.
		assertNull(race.getRaceCompetitor(event.getCompetitorById(id(0x102))).getRoute());
		assertTrue(start.getHasTwoPoints());
		assertEquals(10.702, start.getLon2(), 1e-9);
		assertEquals(Arrays.asList(start, event.getControlPointById(id(0x402))), RouteContainer.get(event.getRouteById(id(0x301))).getPoints());
		// one unknown control point leaves the route without points
		assertNull(RouteContainer.get(event.getRouteById(id(0x302))));

		List<String> lines = new ArrayList<String>();
		// showEventInfo hands each line to the consumer, which collects them here in order.
		Info.showEventInfo(event, lines::add);
		assertEquals("Event name: Sample regatta", lines.get(0));
		assertTrue(lines.containsAll(Arrays.asList("  Races: 1", "  Competitors: 2", "    Alpha (ALP, NOR)", "  Routes: 2")));
	}

	@Test(timeout = 10000)
	public void dataControllerDeliversLivePositionToSubscription() throws Exception {
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		final CountDownLatch stopped = new CountDownLatch(1);
		// Only the connected and stopped callbacks matter to the test; the others do nothing.
		DataController controller = new DataController(getClass().getResource("live.txt").toURI(), null, new DataController.Listener() {
			public void liveDataConnected() { seen.add("connected"); }
			public void liveDataDisconnected() { }
			public void liveDataConnectError(String error) { }
			public void storedDataBegin() { }
			public void storedDataEnd() { }
			public void storedDataProgress(float progress) { }
			public void storedDataError(String error) { }
			public void stopped() { stopped.countDown(); }
		});
		final CountDownLatch got = new CountDownLatch(1);
		// Attaching containers to the race's competitors lets the delivered position be looked up
		// afterwards.
		CompetitorPositionRawContainer.attach(race, new TimestampContainer.Factory<CompetitorPositionRawData>());
		controller.add(CompetitorPositionRawContainer.subscribe(race, 0, Long.MAX_VALUE, (competitor, position) -> {
			seen.add(competitor.getCompetitor().getName());
			got.countDown();
		}));
		Thread thread = new Thread(controller);
		thread.start();
		// Waits up to 5 s for the first position, then stops the controller and joins its thread,
		// so stopped has been signalled by the check below.
		assertTrue(got.await(5, TimeUnit.SECONDS));
		controller.stop(true);
		thread.join();

		assertEquals(0, stopped.getCount());
		assertEquals(Arrays.asList("connected", "Alpha"), seen);
		TimestampContainer<CompetitorPositionRawData> positions = CompetitorPositionRawContainer.get(race.getRaceCompetitor(alpha));
		// floor just below Long.MAX_VALUE returns the latest position kept.
		assertEquals(59.88, positions.floor(Long.MAX_VALUE - 1).getLatitude(), 1e-6);
	}
}

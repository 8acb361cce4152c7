/*
 * An end-to-end test of the viewer: it writes an ASCII replay file with two positions of one
 * competitor, ten seconds apart, plus a local settings file pointing at it, then starts the viewer
 * and waits until both samples have arrived. It then checks three things: re-sending the newest
 * sample keeps the list at two, replay clock time halfway between the samples yields the
 * interpolated position, and stopping the viewer ends the feed thread. All viewer state is read
 * and changed on the Swing event thread.
 */
package com.cydanex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTTimer;
import com.cydanex.dataflow.data.DataCompetitorPositionRaw;
import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.utils.TimeUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ViewerTest {

	private static final String EVENT = "0e7a1c52-5d1b-4c35-9a7e-000000000001";
	private static final String RACE = "0e7a1c52-5d1b-4c35-9a7e-000000000002";
	private static final UUID ALPHA = UUID.fromString("0e7a1c52-5d1b-4c35-9a7e-000000000101");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// A line of the ASCII live replay that LiveDataProviderAscii reads: a raw position of Alpha.
	private static String positionLine(long lineTime, long seq, long time, double lon, double lat) {
		byte[] bytes = new DataCompetitorPositionRaw(seq, time, ALPHA, new PositionCompressed(lon, lat, 0, 5, 90)).getDataSequenceTimeBytes().getBytes();
		StringBuilder hex = new StringBuilder();
		// On a byte, %02x gives exactly two hex digits, negative bytes included, so the text is
		// twice as long as the byte array.
		for (byte b : bytes)
			hex.append(String.format("%02x", b));
		return lineTime + " 12 " + TimeUtils.formatDate(time) + " " + seq + " " + EVENT + " " + RACE + " " + hex + "\n";
	}

	/**
	 * Runs the callable with invokeAndWait and hands back its result; a failure in the callable
	 * resurfaces from get as an ExecutionException.
	 */
	private static <T> T onEventThread(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	@Test(timeout = 60000)
	public void sampleWindowShowsFedPositionAtTimerTime() throws Exception {
		final long t0 = TimeUtils.parseDate("2026-06-01 12:00:00").getTime();
		File replay = tmp.newFile("replay.txt");
		try (PrintWriter w = new PrintWriter(replay)) {
			w.print("1000 connected\n" + positionLine(101000, 1, t0, 10.650, 59.880) + positionLine(102000, 2, t0 + 10000, 10.652, 59.880));
		}
		File local = tmp.newFile("local.txt");
		try (PrintWriter w = new PrintWriter(local)) {
			w.print("live-uri:file://" + replay.getAbsolutePath() + "\nstored-uri:-\n-Comp1RouteUUID:\n"
					+ "RaceTrackingStartTime:2026-06-01 11:00:00\nRaceTrackingEndTime:2026-06-01 13:00:00\n");
		}

		final Main viewer = Main.start(new String[] {"data/sample/viewer/race.txt", local.getPath()});
		assertTrue(onEventThread(() -> viewer.frame.isShowing()));
		final Competitor alpha = viewer.rd.compMap.get(ALPHA);
		// Polls until first and last differ, i.e. both replayed samples are stored; the 60 s test
		// timeout bounds the wait.
		while (onEventThread(() -> alpha.getGPSDataSet().posFirst == null || alpha.getGPSDataSet().posFirst == alpha.getGPSDataSet().posLast))
			Thread.sleep(50);
		// A repeated update of the newest sample replaces it.
		assertTrue(onEventThread(() -> {
			viewer.rd.dataRegister.newCompetitorPos(ALPHA, t0 + 10000, new PositionCompressed(10.652, 59.880, 0, 5, 90), 0);
			return alpha.getGPSDataSet().posFirst.prev == alpha.getGPSDataSet().posLast;
		}));

		GPSPos pos = onEventThread(() -> {
			viewer.rd.mtTimer.setTimerMode(MTTimer.TIMER_REPLAY_CLOCKTIME);
			// t0+5000 is halfway between samples at t0 and t0+10000, so longitude should be 10.650
			// + 0.5 × 0.002 = 10.651; latitude is equal in both.
			viewer.rd.mtTimer.setClockTime(t0 + 5000);
			return alpha.getCurrentGPS();
		});
		assertEquals(10.651, pos.geo.getX(), 1e-6);
		assertEquals(59.880, pos.geo.getY(), 1e-6);

		onEventThread(() -> {
			viewer.stop();
			return null;
		});
		// Waits at most 10 s, so a feed thread that ignores stop fails the next assertion instead
		// of hanging.
		viewer.feedThread.join(10000);
		assertFalse(viewer.feedThread.isAlive());
	}
}

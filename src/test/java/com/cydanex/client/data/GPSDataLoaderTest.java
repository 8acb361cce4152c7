/*
 * Feeds the sample legacy GPS file into viewer race data twice, once read straight from the file
 * and once streamed over TCP from a local GPSServer, and checks that both runs produce the same
 * tracks. viewerData builds race data from the sample viewer parameter files and links its
 * competitor map to a DataRegister. The GPSDataHandler_SA given that register is the path through
 * which parsed positions reach each competitor's GPSDataSet.
 */
package com.cydanex.client.data;

import static org.junit.Assert.assertEquals;

import com.cydanex.utils.TimeUtils;

import gpsserver.GPSServer;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class GPSDataLoaderTest {

	/**
	 * A UUID missing its last digit; appending 1, 2 or 3 gives the three boats' ids.
	 */
	private static final String COMP = "0e7a1c52-5d1b-4c35-9a7e-00000000010";

	private static ClientEventRaceData viewerData() throws Exception {
		ArrayList<URL> urls = new ArrayList<URL>();
		urls.add(new File("data/sample/viewer/race.txt").toURI().toURL());
		urls.add(new File("data/sample/viewer/legacy-file.txt").toURI().toURL());
		ClientEventRaceData rd = new ClientEventRaceData();
		rd.initialize(urls, null, false, false);
		rd.dataRegister = new DataRegister();
		// Links compMap to the register the handler receives, so handled positions reach the
		// competitors' data sets.
		rd.dataRegister.registerForGPSData(rd.compMap);
		return rd;
	}

	private static URL sample() throws Exception {
		return new File("data/sample/legacy.gps").toURI().toURL();
	}

	// The handler hands on through the event thread. Each boat has a position every 10 s from 12:00
	// to 12:06; Alpha starts at 10.660 E 59.875 N and sails 5 m/s, a speed the stream does not carry.
	private static void assertTracks(ClientEventRaceData rd) throws Exception {
		// An empty task run with invokeAndWait returns only after every task queued on the event
		// thread before it has run, so the handed-on positions are in place.
		SwingUtilities.invokeAndWait(() -> {});
		for (int n = 1; n <= 3; n++) {
			GPSDataSet set = rd.compMap.get(UUID.fromString(COMP + n)).getGPSDataSet();
			// posLast holds the earliest sample, 12:00, and posFirst the latest, 12:06.
			assertEquals(TimeUtils.getUTCDateLong(2024, 6, 15, 12, 0, 0), set.posLast.sampletime.getTime());
			assertEquals(TimeUtils.getUTCDateLong(2024, 6, 15, 12, 6, 0), set.posFirst.sampletime.getTime());
		}
		GPSPos first = rd.compMap.get(UUID.fromString(COMP + 1)).getGPSDataSet().posLast;
		assertEquals(10.660, first.geo.getX(), 1e-5);
		assertEquals(59.875, first.geo.getY(), 1e-5);
		// The speed is derived from consecutive positions: 5 m/s times 3.6 gives 18 km/h, within
		// 0.5.
		assertEquals(18, first.next.speed, 0.5);
	}

	@Test
	public void fileIsReadIntoTheDataSets() throws Exception {
		ClientEventRaceData rd = viewerData();
		new GPSDataLoader_SA(sample(), new GPSDataHandler_SA(rd.params, rd.dataRegister), false);
		assertTracks(rd);
	}

	@Test(timeout = 20000)
	public void tcpStreamFromServerReplacement() throws Exception {
		ClientEventRaceData rd = viewerData();
		int port;
		// Binding port 0 takes a free port; the socket closes at the end of the try block so
		// GPSServer can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		GPSServer server = new GPSServer(port, sample());
		final CountDownLatch caughtUp = new CountDownLatch(1);
		// The loader reconnects for ever; the first keep-alive after the records ends its thread.
		new GPSDataLoader_SA(new URL("http://127.0.0.1/"), port, new GPSDataHandler_SA(rd.params, rd.dataRegister) {
			public void newGPSData(int sourceID, long seqno, int seqinfo, long timestamp, float lon, float lat, float angle, float incline, float height) {
				// The keep-alive is passed to the normal handling first, so every record before it
				// has been handled when the latch opens.
				super.newGPSData(sourceID, seqno, seqinfo, timestamp, lon, lat, angle, incline, height);
				if (sourceID == MSGS_KEEPALIVE) {
					caughtUp.countDown();
					throw new ThreadDeath();
				}
			}
		}, 0);
		// Blocks until the keep-alive arrives; the 20 s timeout bounds the wait if it never comes.
		caughtUp.await();
		server.close();
		assertTracks(rd);
	}
}

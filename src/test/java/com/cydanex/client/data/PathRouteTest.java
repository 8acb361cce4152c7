/*
 * Covers path routes from reading a text routes file to placing a live competitor on its route and
 * drawing it in the height profile. writeRoutes writes one two-segment route into a temporary
 * folder. The first test reads that file directly with TextPathRouteReader. The others start full
 * viewer race data whose parameters assign that route to one competitor, feed positions through
 * the data register, and stop the timer in finally so it does not keep running after the test.
 */
package com.cydanex.client.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydanex.client.gui.MTProfilePanel;
import com.cydanex.client.gui.MTTimer;
import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.map.IMapProj;
import com.gallato.api.route.IPathRoute;
import com.gallato.api.spatial.ICoordinate;
import com.gallato.event.TextPathRouteReader;

import java.awt.Component;
import java.awt.Container;
import java.awt.geom.Point2D;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PathRouteTest {

	static final UUID ROUTE = UUID.fromString("0e7a1c52-5d1b-4c35-9a7e-000000000301");
	static final UUID ALPHA = UUID.fromString("0e7a1c52-5d1b-4c35-9a7e-000000000101");
	/**
	 * 2024-06-01 12:00:00 UTC in epoch milliseconds.
	 */
	static final long T = 1717243200000L;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Two segments: 100 m east at heights 5 to 15, then 200 m north at 15 to 35. */
	private URL writeRoutes() throws Exception {
		File f = folder.newFile("pathroutes.php");
		// Each point line holds lon, lat, height and the offset within its segment, and "segment
		// 100" sets that segment's start offset on the route. The comment line, the blank line and
		// the indented point must not disturb parsing.
		Files.writeString(f.toPath(), "# test route\nroute " + ROUTE + "\n\nsegment 0\n10.0 60.0 5 0\n10.1 60.0 15 100\n"
				+ "segment 100\n  10.1 60.0 15 0\n10.1 60.2 35 200\n");
		return f.toURI().toURL();
	}

	private static void assertAt(ICoordinate c, double lon, double lat, double height, double offset) {
		assertEquals(lon, c.getX(), 1e-9);
		assertEquals(lat, c.getY(), 1e-9);
		assertEquals(height, c.getZ(), 1e-9);
		assertEquals(offset, c.getM(), 1e-9);
	}

	@Test
	public void routesFileIsReadAndLocatedAlong() throws Exception {
		List<IPathRoute> routes = TextPathRouteReader.buildRoutes(writeRoutes());
		assertEquals(1, routes.size());
		IPathRoute route = routes.get(0);
		assertEquals(ROUTE, route.getId());
		assertEquals(2, route.getSegments().size());
		assertEquals(100, route.getSegments().get(1).getStartOffset(), 0);
		assertEquals(2, route.getSegments().get(1).getSegment().getCoordinates().size());
		assertAt(route.locateAlong(0), 10.0, 60.0, 5, 0);
		// 50 is halfway along the first segment's 100: lon 10.0 to 10.1 gives 10.05 and height 5
		// to 15 gives 10, while M carries the route offset.
		assertAt(route.locateAlong(50), 10.05, 60.0, 10, 50);
		// 200 lies 100 into the second segment, which starts at 100 and spans 200, so it sits
		// halfway: lat 60.1 and height 25.
		assertAt(route.locateAlong(200), 10.1, 60.1, 25, 200);
		assertAt(route.locateAlong(300), 10.1, 60.2, 35, 300);
		// Offsets outside 0 to 300 yield null, and a routes file that does not exist yields null
		// instead of an exception.
		assertNull(route.locateAlong(-1));
		assertNull(route.locateAlong(301));
		assertNull(TextPathRouteReader.buildRoutes(new File(folder.getRoot(), "none.php").toURI().toURL()));
	}

	/**
	 * The viewer's race data reads the routes file beside the main parameters; a competitor fed
	 * positions is placed on its route at the distance sailed since its first position.
	 */
	private ClientEventRaceData startRaceData() throws Exception {
		writeRoutes();
		File params = folder.newFile("main.txt");
		// comp1RouteUUID ties Alpha to the route written above.
		Files.writeString(params.toPath(), "comp1uuid:" + ALPHA + "\ncomp1name:Alpha\ncomp1initials:A\ncomp1color:E03030\ncomp1RouteUUID:" + ROUTE + "\n");
		ArrayList<URL> urls = new ArrayList<URL>();
		urls.add(params.toURI().toURL());
		ClientEventRaceData data = new ClientEventRaceData();
		data.initialize(urls, null, true, false);
		data.startup();
		return data;
	}

	@Test(timeout = 10000)
	public void fedPositionIsPlacedOnTheRouteAtTheDistanceSailed() throws Exception {
		ClientEventRaceData data = startRaceData();
		assertEquals(ROUTE, data.offsetroutedata.getRoutes().get(0).getId());
		try {
			// The fixes lie far from the route itself; only the distance sailed between them
			// places Alpha on the route.
			data.dataRegister.newCompetitorPos(ALPHA, T, new PositionCompressed(10.3, 60.3, 0, 5, 0), 0);
			data.dataRegister.newCompetitorPos(ALPHA, T + 10000, new PositionCompressed(10.3, 60.301, 0, 5, 0), 0);
			// At T + 5000, halfway in time between the fixes, the interpolated position has
			// covered half of the roughly 111 m in 0.001 degree of latitude.
			double half = IMapProj.distanceMeters(new Point2D.Double(10.3, 60.3), new Point2D.Double(10.3, 60.301)) / 2;
			GPSPos pos = data.compMap.get(ALPHA).getGPS(T + 5000);
			assertEquals(half, pos.offset, 1e-6);
			// That offset lies on the first segment, 100 long, so lon and height grow linearly:
			// 10.0 + 0.1 * half / 100 and 5 + 10 * half / 100.
			assertEquals(10.0 + 0.1 * half / 100, pos.geo.getX(), 1e-9);
			assertEquals(60.0, pos.geo.getY(), 1e-9);
			assertEquals(5 + 10 * half / 100, pos.height, 1e-9);
		} finally {
			data.mtTimer.clearListenersAndStop();
		}
	}

	/**
	 * A competitor that has sailed further than the route is long is off the route: the profile
	 * draws it at height 0 and goes on updating.
	 */
	@Test(timeout = 10000)
	public void profileDrawsACompetitorPastTheRouteEnd() throws Exception {
		ClientEventRaceData data = startRaceData();
		try {
			data.dataRegister.newCompetitorPos(ALPHA, T, new PositionCompressed(10.3, 60.3, 0, 5, 0), 0);
			// 0.004 degree north is about 445 m, which is past the route's 300 m end.
			data.dataRegister.newCompetitorPos(ALPHA, T + 30000, new PositionCompressed(10.3, 60.304, 0, 5, 0), 0);
			MTProfilePanel profile = new MTProfilePanel(null, null, data.offsetroutedata.getRoutes(), data, false);
			// compMap is moved to the time first, so the profile reads the competitor's current
			// position at that time.
			data.compMap.timeChanged(MTTimer.TIMER_LIVE, T + 30000);
			profile.timeChanged(MTTimer.TIMER_LIVE, T + 30000);
			XYDataset dataset = chartPanel(profile).getChart().getXYPlot().getDataset();
			// Series 1 is the competitor: x is its offset in km and y is 0 because it is off the
			// route.
			assertEquals(data.compMap.get(ALPHA).getCurrentGPS().offset / 1000, dataset.getXValue(1, 0), 1e-9);
			assertEquals(0, dataset.getYValue(1, 0), 0);
		} finally {
			data.mtTimer.clearListenersAndStop();
		}
	}

	private static ChartPanel chartPanel(Container container) {
		for (Component child : container.getComponents()) {
			// Depth-first search through nested containers; the first ChartPanel found wins, and
			// null means there is none.
			ChartPanel found = child instanceof ChartPanel ? (ChartPanel) child : child instanceof Container ? chartPanel((Container) child) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}

/*
 * Builds one parameter file with an event, a race, a class, three boats, three marks on one route
 * and three leaderboard columns, and initialises race data from it. It then feeds positions and
 * mark-pass messages so that 200 s after the start Alpha has finished, Bravo has rounded the top
 * mark and Charlie has only started. setUp runs before each test and ends by recomputing the
 * result list at that time on the event thread. The tests then read the results, the progress
 * lists, a ResultPanel table and the two CSV writers.
 */
package com.cydanex.client.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydanex.client.gui.ColumnSettingsReader;
import com.cydanex.client.gui.MTTimer;
import com.cydanex.client.gui.ResultPanel;
import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.data.DataHelper;
import com.cydanex.dataflow.data.DataMarksPassed;
import com.cydanex.dataflow.data.PositionCompressed;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.setup.KeyValue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Results, progress lists, leaderboard table and CSV files of three boats on a start - top - finish
 * course along 10.6 E, 200 s after the start.
 */
public class ResultsTest
{
	/**
	 * UUID prefix: the suffixes 001, 002, 10n, 201, 301 and 40n complete the event, race,
	 * competitor, class, route and control point ids.
	 */
	private static final String ID = "0e7a1c52-5d1b-4c35-9a7e-000000000";
	private static final long T0 = 1717243200000L; // 2024-06-01 12:00:00
	private static final String[] NAMES = {"Alpha", "Bravo", "Charlie"};

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ClientEventRaceData raceData;
	private ProgressDataGetter progress;
	private EventClass eventClass;

	@Before
	public void setUp() throws Exception
	{
		// RaceName is a path inside the temporary folder, which is why csvFiles later finds
		// race.csv there.
		StringBuilder p = new StringBuilder("EventID:" + ID + "001\nRaceID:" + ID + "002\nRaceName:" + new File(tmp.getRoot(), "race")
				+ "\nRaceStartTime:2024-06-01 12:00:00\nClass1UUID:" + ID + "201\nClass1Name:Dinghy\nRoute1UUID:" + ID + "301\n"
				+ "LeaderboardColumn1Type:RowNumber\nLeaderboardColumn1Name:Pos\nLeaderboardColumn1Size:30\n"
				+ "LeaderboardColumn2Type:Name\nLeaderboardColumn2Name:Name\nLeaderboardColumn2Size:100\n"
				+ "LeaderboardColumn3Type:BoatAfter\nLeaderboardColumn3Name:After\nLeaderboardColumn3Size:60\n");
		// Start and finish both lie at 59.85 and the top mark 0.01 degree north of them, all on
		// 10.6 E.
		double[] markLats = {59.85, 59.86, 59.85};
		for (int i = 1; i <= 3; i++)
		{
			p.append("Comp" + i + "UUID:" + ID + "10" + i + "\nComp" + i + "Name:" + NAMES[i - 1] + "\nComp" + i + "Initials:"
					+ NAMES[i - 1].substring(0, 3) + "\nComp" + i + "ClassUUID:" + ID + "201\nComp" + i + "Nationality:NOR\n");
			p.append("ControlPoint" + i + "UUID:" + ID + "40" + i + "\nControlPoint" + i + "Name:" + new String[] {"Start", "Top", "Finish"}[i - 1]
					+ "\nControlPoint" + i + "Mark1Lat:" + markLats[i - 1] + "\nControlPoint" + i + "Mark1Lon:10.6\nRoute1ControlPoint" + i + "UUID:" + ID + "40" + i + "\n");
		}
		File params = tmp.newFile("params.txt");
		Files.write(params.toPath(), p.toString().getBytes("UTF-8"));

		raceData = new ClientEventRaceData();
		raceData.initialize(new ArrayList<URL>(Arrays.asList(params.toURI().toURL())), null, false, false);
		// Only one class is defined, so the first value is that class.
		eventClass = raceData.eventClassesMap.values().iterator().next();
		eventClass.setResultList(new ResultListBoatCompetitor(eventClass.getCompetitorList(), raceData,
				ColumnSettingsReader.getColumnVector(raceData.params, "Leaderboard")));
		Event event = KeyValue.setup(raceData.params);
		progress = new ProgressDataGetter(raceData);
		// The second controller returned here is the one the mark-pass messages are fed to below.
		List<TypeController> controllers = progress.subscribe(event.getRaceList().iterator().next());

		// seconds after the start at which each boat passes start, top and finish; it sails on at the same pace
		long[][] passes = {{10, 100, 190}, {0, 120, 230}, {20, 220, 420}};
		for (int c = 0; c < 3; c++)
		{
			UUID comp = UUID.fromString(ID + "10" + (c + 1));
			long[] s = passes[c];
			// One fix every 10 s, from 60 s before the start to 200 s after it.
			for (long t = -60; t <= 200; t += 10)
			{
				// Before its start a boat sits south of the line, 0.0001 degree per second still
				// to go; it then moves linearly between marks. For example, Alpha at t = 50 is at
				// 59.85 + 0.01 * 40 / 90.
				double lat = t < s[0] ? 59.85 - 0.0001 * (s[0] - t) : t < s[1] ? 59.85 + 0.01 * (t - s[0]) / (s[1] - s[0]) : 59.86 - 0.01 * (t - s[1]) / (s[2] - s[1]);
				raceData.compMap.newCompetitorPos(comp, T0 + t * 1000, new PositionCompressed(10.6, lat, 0, 30, 0), 0);
			}
			List<DataMarksPassed.Entry> entries = new ArrayList<DataMarksPassed.Entry>();
			// Only passes at or before 200 s are reported: three for Alpha, two for Bravo and the
			// start alone for Charlie.
			for (int m = 0; m < 3 && s[m] <= 200; m++)
			{
				entries.add(new DataMarksPassed.Entry(UUID.fromString(ID + "40" + (m + 1)), T0 + s[m] * 1000));
			}
			((com.cydanex.client.io.LatestDataController) controllers.get(1)).liveData(DataHelper.dataToBytes(new DataMarksPassed(comp, T0 + 200000, entries)));
		}
		// Run with invokeAndWait, so the results are computed before any test reads them.
		SwingUtilities.invokeAndWait(() -> eventClass.getResultList().timeChanged(MTTimer.TIMER_LIVE, T0 + 200000));
	}

	private String names(List<?> items)
	{
		String s = "";
		for (Object o : items)
		{
			// The items are either result items or mark-pass infos; anything else fails the cast.
			s += (o instanceof IResultItem ? ((IResultItem) o).getCompetitor() : ((CompetitorMarkPassInfo) o).getCompetitor()).getName() + " ";
		}
		return s.trim();
	}

	@Test(timeout = 20000)
	public void resultsOrderedAndNumbered()
	{
		List<IResultItem> results = eventClass.getResultList().getResults();
		// Ordered by progress: Alpha has finished, Bravo has passed the top mark and Charlie has
		// passed only the start.
		assertEquals("Alpha Bravo Charlie", names(results));
		ResultItemBoatCompetitor alpha = (ResultItemBoatCompetitor) results.get(0);
		ResultItemBoatCompetitor bravo = (ResultItemBoatCompetitor) results.get(1);
		ResultItemBoatCompetitor charlie = (ResultItemBoatCompetitor) results.get(2);
		assertEquals(3, charlie.getStandingNo());
		assertEquals(T0 + 190000, alpha.getFinishTime().getTime());
		assertNull(bravo.getFinishTime());
		// Index 0 is the start and 1 the top mark.
		assertEquals(1, bravo.getLatestPassedControlPointIndex());
		// Bravo has 0.01 * 30 / 110 degrees of latitude left, Charlie 0.001 to the top and a whole leg
		assertEquals(303, bravo.getDistToFinish(), 1);
		// Alpha has finished, so Bravo's distance behind equals its own distance to the finish.
		assertEquals(bravo.getDistToFinish(), bravo.getDistBehind(), 0.001);
		assertTrue(charlie.getDistBehind() > 1100);
		assertEquals(alpha, progress.getLeader());
	}

	@Test(timeout = 20000)
	public void progressLists()
	{
		assertEquals("[  Fixed lon 10.6, lat 59.85,   Fixed lon 10.6, lat 59.86,   Fixed lon 10.6, lat 59.85]", progress.getCurrentRoute(null).toString());
		// The start list follows pass time: Bravo at 0 s, Alpha at 10 s, Charlie at 20 s.
		assertEquals("Bravo Alpha Charlie", names(progress.getMarkPassInfoList(0)));
		List<CompetitorMarkPassInfo> top = progress.getMarkPassInfoList(1);
		assertEquals("Alpha Bravo", names(top));
		assertEquals(2, top.get(1).getPos());
		// Bravo's leg runs from its start at 0 s to the top at 120 s, 120000 ms, slower than
		// Alpha's 90 s, hence leg position 2.
		assertEquals(120000, top.get(1).getLegTime());
		assertEquals(2, top.get(1).getLegPos());
		// Alpha went from 2nd at the start to 1st at the top (+1), and Bravo from 1st to 2nd (-1).
		assertEquals(1, top.get(0).getDeltaPos());
		assertEquals(-1, top.get(1).getDeltaPos());
		// Clearing the returned list must not touch the stored data: a later call still returns
		// two entries.
		top.clear();
		assertEquals("Alpha", names(progress.getMarkPassInfoList(2)));
		assertEquals(2, progress.getMarkPassInfoList(1).size());
	}

	@Test(timeout = 20000)
	public void leaderboardTableRowsAndSorting() throws Exception
	{
		final ResultPanel panel = new ResultPanel(raceData.eventClassesMap.values());
		final JTable table = (JTable) find(panel, JTable.class);
		assertEquals(4, table.getColumnCount());
		// The leader's After column reads +0:00.
		assertEquals("1 Alpha +0:00", table.getValueAt(0, 0) + " " + table.getValueAt(0, 1) + " " + table.getValueAt(0, 2));
		assertEquals("Charlie", table.getValueAt(2, 1));
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// a click on the primary sort column flips it
				JTableHeader header = table.getTableHeader();
				// A click at (5, 5) falls on the first column's header, the primary sort column.
				header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
				// Results and panel are refreshed inside the same event-thread task so the new
				// order shows before the assertions.
				eventClass.getResultList().timeChanged(MTTimer.TIMER_LIVE, T0 + 200000);
				panel.timeChanged(MTTimer.TIMER_LIVE, T0 + 200000);
			}
		});
		// After the flip the order runs the other way: Charlie, numbered 3, comes first.
		assertEquals("3 Charlie", table.getValueAt(0, 0) + " " + table.getValueAt(0, 1));
		assertEquals("Alpha", table.getValueAt(2, 1));
		assertTrue(panel.getInnerHeight() > 3 * table.getRowHeight());
	}

	private static Component find(java.awt.Container c, Class<?> type)
	{
		for (Component child : c.getComponents())
		{
			// Depth-first search; the first component of the type wins, and null means none was
			// found.
			Component found = type.isInstance(child) ? child : child instanceof java.awt.Container ? find((java.awt.Container) child, type) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	@Test(timeout = 20000)
	public void csvFiles() throws Exception
	{
		String base = new File(tmp.getRoot(), "Dinghy").getPath();
		// Writes the file at base + ".csv".
		new CsvLeaderboard(new com.cydanex.client.gui.ResultTableModel(eventClass.getResultList(), CsvLeaderboard.getColumnVector()), null, base).writeFile();
		List<String> board = Files.readAllLines(new File(base + ".csv").toPath());
		// A header line plus one line per boat.
		assertEquals(4, board.size());
		assertEquals(10, board.get(0).split(";").length);
		// Bravo's line: name, initials, "-", nationality, then its position 2.
		assertTrue(board.get(2), board.get(2).startsWith("Bravo;Bra;-;NOR;2;"));

		new CsvMarkPassedWriter(progress, raceData).writeFile();
		List<String> marks = Files.readAllLines(new File(tmp.getRoot(), "race.csv").toPath());
		// A header line plus six passes: three by Alpha, two by Bravo and one by Charlie.
		assertEquals(7, marks.size());
		// Bravo's pass of the top mark, listed at position 2 with a leg of 120 s.
		assertTrue(marks.get(5), marks.get(5).startsWith("1,59.860000;10.600000,http://www.buoyimages.example/demo/buoy.png#1,\"02 - Top\",2,0,\"Bravo\",\"Bra\",\"NOR\",20,2,120,"));
	}
}

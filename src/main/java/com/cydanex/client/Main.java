/*
 * Builds the race viewer and feeds it with data. The constructor fills the shared race data from
 * the parameter files, builds each class's result list, then the map canvas with its overlay
 * panels, and only then starts the DataController thread and the optional legacy GPS stream,
 * because the feed hands data to objects built before it. Feed callbacks arrive on other threads
 * and move their work to the event thread with invokeLater. The timer in the race data drives the
 * panels through the time update listeners registered here. Source failures are counted in two
 * status fields and shown by a ConnectionWarning.
 */
package com.cydanex.client;

import com.cydanex.autolog.Configurator;
import com.cydanex.autolog.Level;
import com.cydanex.autolog.Logger;
import com.cydanex.autolog.PrintStreamLogger;
import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.CompetitorGroupList;
import com.cydanex.client.data.CsvLeaderboard;
import com.cydanex.client.data.CsvMarkPassedWriter;
import com.cydanex.client.data.EventClass;
import com.cydanex.client.data.GPSDataHandler_SA;
import com.cydanex.client.data.GPSDataLoader_SA;
import com.cydanex.client.data.GPSDataSet;
import com.cydanex.client.data.ProgressDataGetter;
import com.cydanex.client.data.ResultListBoatCompetitor;
import com.cydanex.client.data.TeamCompetitionPositionPoints;
import com.cydanex.client.gui.AliasChanger;
import com.cydanex.client.gui.ColumnSettingsReader;
import com.cydanex.client.gui.CompLogoLabel;
import com.cydanex.client.gui.CompetitorEvents;
import com.cydanex.client.gui.ConnectionWarning;
import com.cydanex.client.gui.IColumnData;
import com.cydanex.client.gui.LatestRoundingsPanel;
import com.cydanex.client.gui.LogoPanel;
import com.cydanex.client.gui.MTAnalysisPanel;
import com.cydanex.client.gui.MTCanvas;
import com.cydanex.client.gui.MTLeaderboard;
import com.cydanex.client.gui.MTMapRuler;
import com.cydanex.client.gui.MTMapRulerNM;
import com.cydanex.client.gui.MTMiniMap;
import com.cydanex.client.gui.MTProfilePanel;
import com.cydanex.client.gui.MTTimer;
import com.cydanex.client.gui.MTWeatherLegendPanel;
import com.cydanex.client.gui.MarkPassedInfoTable;
import com.cydanex.client.gui.OverLayoutManager;
import com.cydanex.client.gui.OverallStatsTable;
import com.cydanex.client.gui.RaceClockPanel;
import com.cydanex.client.gui.RaceProgressPanel;
import com.cydanex.client.gui.ResultPanel;
import com.cydanex.client.gui.ResultTableModel;
import com.cydanex.client.gui.TableRowComparator;
import com.cydanex.client.gui.TeamCompetitionPanel;
import com.cydanex.client.gui.TimerModeListener;
import com.cydanex.client.gui.TimerPanel;
import com.cydanex.client.gui.ZoomPanel;
import com.cydanex.client.io.TypeController;
import com.cydanex.client.map.IMapLayer;
import com.cydanex.client.map.MapLayerCompMarker;
import com.cydanex.client.map.MapLayerCompTail;
import com.cydanex.client.map.MapLayerToner;
import com.cydanex.client.map.MapLayerWeather;
import com.cydanex.client.map.tiles.TileManager;
import com.cydanex.client.map.tiles.TiledMapLayer;
import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.utils.TimeUtils;
import com.gallato.api.route.IPathRoute;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.data.CompetitorPositionRawData;
import com.gallato.clientmodule.data.DataController;
import com.gallato.clientmodule.data.ICallbackData;
import com.gallato.clientmodule.data.StartStopTimesData;
import com.gallato.clientmodule.setup.KeyValue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Starts the race viewer on one or more parameter files (paths or URLs): the map window with its
 * overlay panels, fed with competitor positions from the parameters' live-uri and stored-uri.
 */
public class Main implements DataController.Listener, DataController.TimeListener, TimerModeListener, ICallbackData<RaceCompetitor, CompetitorPositionRawData> {

	public static final Logger logger;

	static {
		// Logging is configured before getLogger below runs, so this class's logger is created
		// under INFO level output to standard out.
		Configurator.init(Level.INFO, PrintStreamLogger.STDOUT);
		logger = Logger.getLogger(Main.class);
	}

	/**
	 * Race data shared by the panels and the feeds: parameters, competitors, classes, map
	 * projection and the timer whose listeners are registered throughout this class.
	 */
	public final ClientEventRaceData rd = new ClientEventRaceData();
	JFrame frame;
	private MTCanvas canvas;
	private JPanel overlayPanel;
	private TimerPanel timerPanel;
	private MTMiniMap miniMap;
	private MTProfilePanel profile;
	private ConnectionWarning connectionWarning;
	private JPanel westPanel;
	private ProgressDataGetter progress;
	private MTLeaderboard leaderboard;
	private MTAnalysisPanel analysis;

	/**
	 * Stays null when the parameters name no race or the sources cannot be opened; stop and
	 * timerModeChange check for that.
	 */
	private DataController dataController;
	/**
	 * Runs the DataController; the data and status callbacks below are called from it.
	 */
	Thread feedThread;
	// 2 marks a failed source for ConnectionWarning.setStatus, 0 a working or unused one.
	private int liveStatus = 0;
	/**
	 * Both are changed in the constructor and in invokeLater blocks on the event thread, so no
	 * locking guards them.
	 */
	private int storedStatus = 0;

	/**
	 * Runs on the event thread: reads the parameters, builds the window and starts the feed.
	 */
	public Main(ArrayList<URL> paramUrls) {
		// Parameters and data must be loaded before buildResults, which reads the classes and the
		// leaderboard column settings from them.
		rd.initialize(paramUrls, null, true, false);
		rd.startup();
		// The order matters: buildWindow uses the progress getter built by buildResults, and
		// startFeed subscribes through that getter and sets the timer panel's live indicator.
		buildResults();
		buildWindow();
		startFeed();
		startLegacyFeed();
	}

	/**
	 * A result list per class with the leaderboard's columns (LeaderboardColumn1Type, ...),
	 * recalculated on each tick before the panels that show it.
	 */
	private void buildResults() {
		for (EventClass ec : rd.eventClassesMap.values()) {
			// A missing column setting becomes an empty vector, so each result list and its
			// TableRowComparator always get a vector.
			Vector<IColumnData> columns = ColumnSettingsReader.getColumnVector(rd.params, "Leaderboard");
			ec.setResultList(new ResultListBoatCompetitor(ec.getCompetitorList(), rd, (columns != null) ? columns : new Vector<IColumnData>()));
			rd.mtTimer.addTimeUpdateListener(ec.getResultList());
		}
		// Built after the loop because its constructor collects the result items of every class's
		// list.
		progress = new ProgressDataGetter(rd);
	}

	private void buildWindow() {
		canvas = new MTCanvas(rd.mapProj, rd.mtTimer);
		canvas.readParams(rd.params, "");
		// A tile base map goes under the map layers of its z-order, the tint over them.
		if (rd.params.isParameter("TileBaseURL"))
			canvas.addMapLayer(new TiledMapLayer(new TileManager(rd.params.getParameterURL("TileBaseURL").toString())));
		for (IMapLayer layer : rd.layerlist.values()) {
			canvas.addMapLayer(layer);
		}
		if (rd.params.isParameter("TonerTint")) {
			Color tint = rd.params.getParameterColor("TonerTint");
			// The tint's alpha is passed on its own as the toner strength.
			canvas.addMapLayer(new MapLayerToner(tint, tint.getAlpha()));
		}
		// The flag is used again for the weather legend and for the timer panel's weather row.
		boolean weather = rd.params.isParameter("WeatherGribURLs");
		if (weather) {
			// A comma-separated list whose names are each trimmed and resolved by makeProperURL,
			// so "a.grb, b.grb" gives two URLs.
			String[] names = rd.params.getParameter("WeatherGribURLs").split(",");
			URL[] gribUrls = new URL[names.length];
			for (int i = 0; i < names.length; i++)
				gribUrls[i] = rd.params.makeProperURL(names[i].trim());
			canvas.addMapLayer(new MapLayerWeather(gribUrls));
		}
		canvas.addMapLayer(new MapLayerCompTail(rd.compList, progress, rd));
		canvas.addMapLayer(new MapLayerCompMarker(rd.compList, 12, rd, true, true));
		rd.mtTimer.addTimeUpdateListener(canvas::update);

		CompLogoLabel logoLabel = new CompLogoLabel();
		// Clicks and mouse motion on the canvas go to one CompetitorEvents, which is built on a
		// group list that uses the logo label placed in the south slot below.
		CompetitorEvents compEvents = new CompetitorEvents(new CompetitorGroupList(rd.compList, canvas, logoLabel), canvas, 500);
		canvas.addMouseListener(compEvents);
		canvas.addMouseMotionListener(compEvents);

		// A transparent panel over the canvas holds every overlay at a named position. Added to
		// the canvas's BorderLayout without a constraint, it takes the centre and fills the
		// canvas.
		overlayPanel = new JPanel(new OverLayoutManager(7));
		overlayPanel.setOpaque(false);
		canvas.setLayout(new BorderLayout());
		canvas.add(overlayPanel);

		timerPanel = new TimerPanel(rd.mtTimer);
		timerPanel.setEnableAnalysisButton(true);
		// Routes are null when there is no offset route data; hasProfile is false then, which
		// disables the profile button and skips the profile panel below.
		List<IPathRoute> routes = (rd.offsetroutedata != null) ? rd.offsetroutedata.getRoutes() : null;
		boolean hasProfile = routes != null && !routes.isEmpty();
		timerPanel.setEnableProfileButton(hasProfile);
		rd.mtTimer.addTimeUpdateListener(timerPanel);
		overlayPanel.add(timerPanel, OverLayoutManager.NORTHWEST);

		ZoomPanel zoomPanel = new ZoomPanel(canvas, false, true);
		// The zoom panel is handed to the timer panel as well as placed in the overlay.
		timerPanel.setZoompanel(zoomPanel);
		overlayPanel.add(zoomPanel, OverLayoutManager.BELOWNORTHWEST);

		// The minimap draws from its own top left corner, so it sits at 0,0 of a panel of its own.
		miniMap = new MTMiniMap(rd.mapProj, canvas);
		miniMap.readParams(rd.params, "minimap", rd);
		rd.mtTimer.addTimeUpdateListener(miniMap::update);
		JPanel minimapPanel = new JPanel(new BorderLayout());
		minimapPanel.setOpaque(false);
		minimapPanel.add(miniMap);
		timerPanel.setMinimap(minimapPanel);
		// The minimap shares the bottom left corner with the profile that replaces it, the map
		// legend the left side with the analysis panel.
		JPanel southWestPanel = new JPanel();
		southWestPanel.setLayout(new BoxLayout(southWestPanel, BoxLayout.Y_AXIS));
		southWestPanel.setOpaque(false);
		southWestPanel.add(minimapPanel);
		overlayPanel.add(southWestPanel, OverLayoutManager.SOUTHWEST);

		JPanel ruler = rd.params.getParameterBoolean("MapRulerNM") ? new MTMapRulerNM(canvas) : new MTMapRuler(canvas);
		// Fixed preferred size of 200 by 30 pixels for the ruler in the south-east slot.
		ruler.setPreferredSize(new Dimension(200, 30));
		overlayPanel.add(ruler, OverLayoutManager.SOUTHEAST);

		// The timer panel hides the map legend while the profile shows.
		JPanel mapLegendPanel = new JPanel();
		mapLegendPanel.setOpaque(false);
		// The legend panel holds the weather legend only when a weather layer was added; otherwise
		// it stays empty.
		if (weather)
			mapLegendPanel.add(new MTWeatherLegendPanel());
		timerPanel.setMapLegend(mapLegendPanel);
		// The analysis panel is added below the legend later by buildResultPanels, so this panel
		// must exist before that call.
		westPanel = new JPanel();
		westPanel.setLayout(new BoxLayout(westPanel, BoxLayout.Y_AXIS));
		westPanel.setOpaque(false);
		westPanel.add(mapLegendPanel);
		overlayPanel.add(westPanel, OverLayoutManager.WEST);

		// The profile button shows the height profile of the first route in place of the minimap.
		if (hasProfile) {
			profile = new MTProfilePanel(canvas, timerPanel, routes, rd, false);
			rd.mtTimer.addTimeUpdateListener(profile);
			JPanel profilePanel = new JPanel(new BorderLayout());
			profilePanel.add(profile);
			// Starts hidden and is handed to the timer panel and placed in the south-west box next
			// to the minimap.
			profilePanel.setVisible(false);
			timerPanel.setProfilePanel(profilePanel);
			southWestPanel.add(profilePanel);
		}

		RaceClockPanel raceClock = new RaceClockPanel(rd.mtTimer, rd);
		raceClock.readParams(rd.params, "");
		rd.mtTimer.addTimeUpdateListener(raceClock);
		overlayPanel.add(raceClock, OverLayoutManager.NORTH);

		overlayPanel.add(new LogoPanel("", rd.picImageMap, rd.params), OverLayoutManager.NORTHEAST);
		overlayPanel.add(logoLabel, OverLayoutManager.SOUTH);

		connectionWarning = new ConnectionWarning();
		connectionWarning.setPreferredSize(new Dimension(420, 200));
		// Hidden until showConnectionWarning reports a failed source; its button hides it again.
		connectionWarning.setVisible(false);
		connectionWarning.setButtonPressedCallback(() -> connectionWarning.setVisible(false));
		overlayPanel.add(connectionWarning, OverLayoutManager.CENTER);

		// Needs canvas, timerPanel, overlayPanel and westPanel, which are all built above.
		buildResultPanels();
		// Mode changes call timerModeChange, which calibrates live time or widens the replay
		// window.
		rd.mtTimer.addTimerModeListener(this);

		frame = new JFrame("Race viewer");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(canvas);
		frame.setSize(1024, 768);
		// setPanelSizes reads leaderboard and analysis, so this listener is added only after
		// buildResultPanels has set them.
		canvas.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				setPanelSizes();
			}
		});
		frame.setVisible(true);
		// The weather row repaints through the shown window.
		timerPanel.setWeatherEnabled(weather);
	}

	/**
	 * Sizes the panels that size themselves from the window; runs once they have their parents
	 * and on each resize.
	 */
	private void setPanelSizes() {
		// For a 1000 by 750 canvas: minimap min(250, 250) = 250 wide and 250 high, leaderboard 300
		// by 630, analysis min(600, 960) = 600 by 490, profile 500 by 250.
		miniMap.setMySize(Math.min(250, canvas.getWidth() / 4), canvas.getHeight() / 3);
		leaderboard.setMyWidth(300);
		leaderboard.setMyHeight(canvas.getHeight() - 120);
		analysis.setMyWidth(Math.min(600, canvas.getWidth() - 40));
		analysis.setMyHeight(canvas.getHeight() - 260);
		if (profile != null) {
			profile.setMyWidth(canvas.getWidth() / 2);
			profile.setMyHeight(canvas.getHeight() / 3);
		}
		// Revalidating the overlay lets its layout manager place the panels at their new sizes.
		overlayPanel.revalidate();
	}

	/**
	 * The leaderboard (race progress, latest roundings, the classes' results) on the right and the
	 * analysis panel that the timer panel opens in place of the legend on the left; the CSV files
	 * are written to the working directory on the first tick and every 10 seconds after.
	 */
	private void buildResultPanels() {
		// One mark table is shared by the race progress and latest roundings panels and by the
		// analysis panel's marks item.
		MarkPassedInfoTable markTable = new MarkPassedInfoTable(progress, rd);
		rd.mtTimer.addTimeUpdateListener(markTable);

		leaderboard = new MTLeaderboard(canvas);
		RaceProgressPanel raceProgress = new RaceProgressPanel(290, progress, markTable, timerPanel);
		rd.mtTimer.addTimeUpdateListener(raceProgress);
		leaderboard.addLeaderboardItem(raceProgress);
		LatestRoundingsPanel roundings = new LatestRoundingsPanel(progress, markTable, timerPanel);
		rd.mtTimer.addTimeUpdateListener(roundings);
		leaderboard.addLeaderboardItem(roundings);
		ResultPanel results = new ResultPanel(rd.eventClassesMap.values());
		rd.mtTimer.addTimeUpdateListener(results);
		leaderboard.addLeaderboardItem(results);
		// The leaderboard and the analysis panel size the panel they sit in.
		JPanel leaderboardPanel = new JPanel(new BorderLayout());
		leaderboardPanel.setOpaque(false);
		leaderboardPanel.add(leaderboard);
		timerPanel.setLeaderboard(leaderboardPanel);
		overlayPanel.add(leaderboardPanel, OverLayoutManager.EAST);

		analysis = new MTAnalysisPanel(canvas, timerPanel);
		analysis.addAnalysisItem(markTable, "marks");
		// a team's best three boats count
		for (TeamCompetitionPositionPoints points : TeamCompetitionPositionPoints.Setup(rd, 3)) {
			TeamCompetitionPanel teams = new TeamCompetitionPanel(points);
			rd.mtTimer.addTimeUpdateListener(teams);
			analysis.addAnalysisItem(teams, "teams");
		}
		OverallStatsTable stats = new OverallStatsTable(rd);
		rd.mtTimer.addTimeUpdateListener(stats);
		analysis.addAnalysisItem(stats, "overall");
		// The alias changer gets no time update listener, unlike the other analysis items.
		analysis.addAnalysisItem(new AliasChanger(rd), "aliases");
		JPanel analysisPanel = new JPanel(new BorderLayout());
		analysisPanel.setOpaque(false);
		analysisPanel.add(analysis);
		analysisPanel.setVisible(false);
		timerPanel.setAnalysisPanel(analysisPanel);
		// Placed in the west box below the map legend, which the existing comment says it
		// replaces.
		westPanel.add(analysisPanel);

		final List<CsvLeaderboard> csvLeaderboards = new LinkedList<CsvLeaderboard>();
		for (EventClass ec : rd.eventClassesMap.values()) {
			// The cast holds for ResultListBoatCompetitor, whose getComparator returns a
			// TableRowComparator.
			csvLeaderboards.add(new CsvLeaderboard(new ResultTableModel(ec.getResultList(), CsvLeaderboard.getColumnVector()),
					(TableRowComparator) ec.getResultList().getComparator(), ec.getName()));
		}
		final CsvMarkPassedWriter csvMarkPassed = new CsvMarkPassedWriter(progress, rd);
		// Each run writes every class's leaderboard first and then the mark passings file.
		rd.mtTimer.addTimeUpdateListener((mode, time) -> {
			for (CsvLeaderboard csvLeaderboard : csvLeaderboards) {
				csvLeaderboard.writeFile();
			}
			csvMarkPassed.writeFile();
		}, 10000);
	}

	private void startFeed() {
		Event event = KeyValue.setup(rd.params);
		// Only the first race of the event's list is fed; an event with an empty race list counts
		// as no race.
		Race race = (event != null && !event.getRaceList().isEmpty()) ? event.getRaceList().iterator().next() : null;
		if (race == null) {
			logger.warn("No EventID and RaceID in the parameters: no positions are fed");
			return;
		}
		try {
			// On failure both sources are marked failed (2) and the warning shows their ports; the
			// window already exists, so the warning can be shown.
			dataController = new DataController(rd.getLiveUri(), rd.getStoredUri(), this);
		} catch (IOException ex) {
			logger.error("Cannot open the data sources: " + ex.getMessage());
			liveStatus = 2;
			storedStatus = 2;
			showConnectionWarning();
			return;
		}
		// An end time of 0 or less means none is set, and the subscription then runs to
		// TimeUtils.futureTime.
		long endTime = (rd.mtTimer.getEventEndTime() > 0) ? rd.mtTimer.getEventEndTime() : TimeUtils.futureTime;
		// Positions arrive in gotData on the feed thread.
		dataController.add(CompetitorPositionRawData.subscribe(race, this, rd.mtTimer.getEventStartTime(), endTime));
		for (TypeController controller : progress.subscribe(race)) {
			dataController.add(controller);
		}
		// Start and stop times arrive on the feed thread and are applied to the timer on the event
		// thread.
		dataController.add(StartStopTimesData.subscribeRace(race, (r, times, upToDate) -> SwingUtilities.invokeLater(() -> setStartStopTimes(times))));
		// The answer comes back in gotUtcTime, which calibrates the timer.
		dataController.getUtcTime(this);
		// The live indicator stays off until liveDataConnected reports a connection.
		timerPanel.setLiveConnected(false);
		// Subscriptions are all added before the thread starts.
		feedThread = new Thread(dataController, "DataController");
		feedThread.start();
	}

	/**
	 * Reads the legacy binary GPS stream that legacy-uri names: a file, or tcp://host:port of a GPS
	 * server.
	 */
	private void startLegacyFeed() {
		URI uri = rd.params.getParameterURI("legacy-uri");
		// The legacy stream is optional; without legacy-uri nothing is read.
		if (uri == null)
			return;
		GPSDataHandler_SA handler = new GPSDataHandler_SA(rd.params, rd.dataRegister);
		try {
			if ("tcp".equals(uri.getScheme()))
				new GPSDataLoader_SA(new URL("http", uri.getHost(), ""), uri.getPort(), handler, 0);
			else
				new GPSDataLoader_SA(uri.toURL(), handler);
		} catch (IOException ex) {
			// A failure is only logged and does not show the connection warning.
			logger.error("Cannot read the legacy GPS stream " + uri + ": " + ex.getMessage());
		}
	}

	private void setStartStopTimes(StartStopTimesData times) {
		// A time of 0 means not given, so each is applied on its own; the duration needs both,
		// e.g. start 1000 and stop 4600 give 3600.
		if (times.getStartTime() != 0)
			rd.mtTimer.setRaceStartTime(times.getStartTime());
		if (times.getStopTime() != 0)
			rd.mtTimer.setRacelEndTime(times.getStopTime());
		if (times.getStartTime() != 0 && times.getStopTime() != 0)
			rd.mtTimer.setRaceDuration(times.getStopTime() - times.getStartTime());
	}

	/**
	 * Hands each position to the data sets on the event thread, which reads them on every timer
	 * tick and paint.
	 */
	@Override
	public void gotData(final RaceCompetitor competitor, final CompetitorPositionRawData data, boolean isLive) {
		// Converted here on the feed thread; only the register update is moved to the event
		// thread.
		final PositionCompressed pos = new PositionCompressed(data.getLongitude(), data.getLatitude(), data.getHeight(), data.getSpeed(), data.getDirection());
		SwingUtilities.invokeLater(() -> rd.dataRegister.newCompetitorPos(competitor.getCompetitor().getId(), data.getTimestamp(), pos, 0));
	}

	/**
	 * Live time needs the timer calibrated against the server's clock; a replay needs a window
	 * that holds the positions received, and the window is widened to them when it does not.
	 */
	@Override
	public void timerModeChange(int mode) {
		if (mode == MTTimer.TIMER_LIVE) {
			if (dataController != null)
				dataController.getUtcTime(this);
		} else {
			for (Competitor comp : rd.compList) {
				// posLast holds the oldest sample and posFirst the newest.
				GPSDataSet positions = comp.getGPSDataSet();
				// No newest sample means the competitor has no positions, so it cannot widen the
				// window.
				if (positions.posFirst == null)
					continue;
				// A start of 0 counts as unset. With the start at 1000 and the oldest sample at
				// 900, the start moves to 900.
				if (rd.mtTimer.getEventStartTime() == 0 || positions.posLast.sampletime.getTime() < rd.mtTimer.getEventStartTime())
					rd.mtTimer.setEventStartTime(positions.posLast.sampletime.getTime());
				// The end only moves later, to the newest sample's time.
				if (positions.posFirst.sampletime.getTime() > rd.mtTimer.getEventEndTime())
					rd.mtTimer.setEventEndTime(positions.posFirst.sampletime.getTime());
			}
		}
	}

	@Override
	public void setListenerFunction(String desc) {
		logger.debug("Timer mode listener: " + desc);
	}

	@Override
	public void gotUtcTime(final long msecUtc, long clockZeroAdjustment) {
		// Calibration runs on the event thread like the timer's other users; clockZeroAdjustment
		// is not used.
		SwingUtilities.invokeLater(() -> rd.mtTimer.calibrateTimer(msecUtc));
	}

	@Override
	public void liveDataConnected() {
		logger.info("Live data connected");
		SwingUtilities.invokeLater(() -> {
			// Resetting to 0 lets a later connect error show the warning again.
			liveStatus = 0;
			timerPanel.setLiveConnected(true);
		});
	}

	@Override
	public void liveDataDisconnected() {
		logger.info("Live data disconnected");
		SwingUtilities.invokeLater(() -> timerPanel.setLiveConnected(false));
	}

	@Override
	public void liveDataConnectError(String error) {
		logger.warn("Live data: " + error);
		SwingUtilities.invokeLater(() -> {
			timerPanel.setLiveConnected(false);
			// A run of errors shows the warning once, until liveDataConnected resets the status.
			if (liveStatus < 2) {
				liveStatus = 2;
				showConnectionWarning();
			}
		});
	}

	@Override
	public void storedDataBegin() {
	}

	@Override
	public void storedDataEnd() {
		// The end of stored data resets the status, so a later error shows the warning again.
		SwingUtilities.invokeLater(() -> storedStatus = 0);
	}

	@Override
	public void storedDataProgress(float progress) {
	}

	@Override
	public void storedDataError(String error) {
		logger.warn("Stored data: " + error);
		SwingUtilities.invokeLater(() -> {
			// As with live data, the warning shows once per failure until the status is reset.
			if (storedStatus < 2) {
				storedStatus = 2;
				showConnectionWarning();
			}
		});
	}

	@Override
	public void stopped() {
		logger.info("Data controller stopped");
	}

	private void showConnectionWarning() {
		// Ports come from the live and stored URIs; a URI without a port gives -1, as does a
		// missing one.
		connectionWarning.setStatus(liveStatus, storedStatus, port(rd.getLiveUri()), port(rd.getStoredUri()));
		connectionWarning.setVisible(true);
	}

	private static int port(URI uri) {
		return (uri != null) ? uri.getPort() : -1;
	}

	/**
	 * Stops the feed and the timer and closes the window; call on the event thread.
	 */
	public void stop() {
		// The feed was not started when the parameters named no race or the sources failed to
		// open.
		if (dataController != null)
			dataController.stop(true);
		rd.mtTimer.clearListenersAndStop();
		frame.dispose();
	}

	/**
	 * Builds the viewer on the event thread from parameter files given as paths or URLs.
	 */
	public static Main start(String[] args) throws Exception {
		final ArrayList<URL> urls = new ArrayList<URL>();
		for (String arg : args) {
			urls.add(ClientParameters.nameToUrl(arg));
		}
		// A one-element array holds the result because the lambda cannot assign a local variable.
		final Main[] main = new Main[1];
		// invokeAndWait blocks until the viewer is built; an exception in the constructor comes
		// back wrapped in an InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> main[0] = new Main(urls));
		return main[0];
	}

	public static void main(String[] args) {
		// With no arguments only the usage is logged and main returns without building anything.
		if (args.length == 0) {
			logger.error("Usage: Main <parameter file> [<parameter file> ...]");
			return;
		}
		try {
			start(args);
		} catch (Exception e) {
			// A start failure is logged, including one thrown by the constructor on the event
			// thread.
			logger.error("Cannot start the viewer", e);
		}
	}

}

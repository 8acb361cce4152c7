/*
 * Builds a translucent Swing control strip for an MTTimer and keeps it in step with the timer in
 * both directions. User input from the mode buttons, the start/stop and reset buttons, the speed
 * spinner and the two sliders becomes timer calls, with slider positions converted into clock,
 * race or weather times. Timer updates come back through timeChanged, which rewrites the time and
 * date labels and moves the sliders while handleSliderChanges is false, so those moves are not
 * sent back to the timer. The analysis and profile toggles show or hide map panels that must be
 * supplied through the setters before either toggle is used. Construction runs initComponents to
 * build the component tree, then postInit to prune buttons, fix the height, select the starting
 * mode and register listeners.
 */
package com.cydanex.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements the timer's update interface to receive time changes, and the Swing listener
 * interfaces so that one instance handles the start/stop, reset and replay buttons, both sliders
 * and the speed spinner in its own methods.
 */
public class TimerPanel extends JPanel implements ITimeUpdateListener, ActionListener, ItemListener, ChangeListener {
	
	/**
	 * Timer that every control drives and that timeChanged queries; it is fixed for the panel's
	 * lifetime.
	 */
	private final MTTimer timer;
	/**
	 * Read by postInit: when false the route button is removed from the button column, and
	 * together with replaystart it decides whether the replay button stays.
	 */
	public boolean showRouteButton = false;
	private boolean massStartEnabled = false;
	/**
	 * Read by postInit: when true the live button is removed and replay is the mode clicked at
	 * start-up; otherwise live is clicked.
	 */
	public boolean replaystart = false;
	/**
	 * Race-time display base computed in postInit; mode 3 adds it to elapsed milliseconds before
	 * formatting.
	 */
	private long epochMillis = 0;
	/**
	 * Cleared by timeChanged while it moves the sliders itself, so stateChanged ignores those
	 * moves and only user changes reach the timer.
	 */
	private boolean handleSliderChanges = true;
	/**
	 * Shared by every instance; the static block sets both to UTC, so any zone shift is applied to
	 * the milliseconds before formatting rather than taken from the JVM's default zone.
	 */
	private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Decides whether the weather panel is shown in live mode and whether timeChanged updates the
	 * weather slider and labels.
	 */
	private boolean weatherEnabled = false; 
	/**
	 * Set once in postInit to the larger of the two columns' preferred heights.
	 */
	private int panelHeight;
	
	//panels switched on/off
	private JPanel minimapPanel, leaderboardPanel, mapLegendPanel, zoomPanel, analysisPanel, profilePanel;
	
	private JLabel weatherTitleLabel; 
	private JToggleButton analysisButton;
	private JLabel dateLabel;
	private JLabel spacerLabel, spacerLabel2, topSpacer;
	private JToggleButton massStartButton;
	/**
	 * Groups live, route and replay so at most one mode button is selected; analysis and profile
	 * are outside the group and toggle independently.
	 */
	private ButtonGroup modeGroup;
	private JPanel buttonPanel;
	/**
	 * Hidden by postInit and shown again only when setEnableAnalysisButton or
	 * setEnableProfileButton hides its button.
	 */
	private JLabel gapLabelTop;
	private JLabel gapLabelBottom;
	private JToggleButton liveButton;
	private JToggleButton profileButton;
	private JToggleButton replayButton;
	private JPanel speedPanel;
	private JButton resetButton;
	private JPanel controlsPanel;
	private JToggleButton routeButton;
	private JLabel weatherSpacer;
	private JLabel weatherGap;
	private JLabel weatherSeparator;
	private JLabel speedLabel;
	private JSpinner speedSpinner;
	private JToggleButton startStopButton;
	private JPanel sliderTrackPanel;
	private JLabel timeLabel;
	private JSlider timeSlider;
	private JPanel sliderPanel;
	private JPanel weatherRowPanel;
	private JLabel dayLabel;
	private JPanel weatherPanel;
	private JSlider weatherSlider;
	private JPanel weatherSliderPanel;
	private JToggleButton weatherToggleButton;
	private JButton weatherResetButton;
	private JLabel hoursLabel;
	private JPanel weatherLabelsPanel;

	static {
		timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Keeps the route button out, keeps the live button, leaves mass start hidden and starts in
	 * live mode.
	 */
	public TimerPanel(final MTTimer timer) {
		this.timer = timer;
		this.initComponents();
		this.showRouteButton = false;
		this.replaystart = false;
		this.postInit();
	}

	
	/**
	 * initComponents must run before the flags are set and postInit after, since postInit reads
	 * the flags to decide which buttons to remove and which mode to click.
	 */
	public TimerPanel(final MTTimer timer, final boolean replaystart, final boolean showRouteButton, final boolean massStartEnabled) {
		this.timer = timer;
		this.initComponents();
		this.showRouteButton = showRouteButton;
		this.replaystart = replaystart; 
		this.massStartEnabled = massStartEnabled;
		this.postInit();
	}
	
	/**
	 * Disable unwanted components, check layout, add listeners.
	 */
	public final void postInit() {
		// Hide route button until needed
		this.routeButton.setVisible(false);
		// The preferred height measured below reflects only the buttons that remain; the mass start
		// button is hidden rather than removed, which the vertical box layout counts the same, so
		// that setEnableMassStartButton can show it again.
		if (!this.showRouteButton) {
			this.buttonPanel.remove(this.routeButton);
		}
		// remove mode buttons
		if (this.replaystart) {
			// In a replay-only panel the live button is dropped; the replay button goes too unless
			// the route button is kept, so replay-only without route leaves no mode buttons in the
			// column.
			this.buttonPanel.remove(this.liveButton);
			if (!this.showRouteButton) {
				this.buttonPanel.remove(this.replayButton);
			}
		}
		if (!this.massStartEnabled) {
			this.massStartButton.setVisible(false);
		}
		
		Dimension bsize = this.buttonPanel.getSize();
		Dimension csize = this.controlsPanel.getSize();
		Dimension bpref = this.buttonPanel.getPreferredSize();
		Dimension cpref = this.controlsPanel.getPreferredSize();
		// Minimum and maximum share this height, so a parent box layout can neither stretch nor
		// squash the panel vertically, while its width may range from 0 to 65536.
		this.panelHeight = Math.max(bpref.height, cpref.height);
		this.setMinimumSize (new Dimension (0, this.panelHeight));
		this.setMaximumSize (new Dimension (65536, this.panelHeight));
		
		// show live mode or replay if replay only
		if (replaystart) {
			// doClick runs the mode button's own listener, which sets the timer mode and enables
			// or hides the replay controls; it works even on a replay button removed above. It
			// happens before this panel registers itself on the replay button, so the start-up
			// click does not reach actionPerformed's replay branch.
			this.replayButton.doClick();		
		} else {
			this.liveButton.doClick();
		}
		// The start/stop and reset buttons carry explicit action commands for actionPerformed; the
		// replay button has none, so Swing reports its text, replay, as the command.
		this.startStopButton.addActionListener(this);
		this.resetButton.addActionListener(this);
		// stateChanged tells the sources apart by identity, so one listener serves the time
		// slider, the weather slider and the spinner.
		this.timeSlider.addChangeListener(this);
		this.weatherSlider.addChangeListener(this);
		this.speedSpinner.addChangeListener(this);
		this.replayButton.addActionListener(this);
		
		// This value serves as the base for showing elapsed race time in mode 3. The calendar
		// uses UTC, like timeFormat, so zero race time is displayed as 00:00:00.
		GregorianCalendar epoch = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear empties every calendar field, milliseconds included, so after set the base is
		// exactly midnight.
		epoch.clear();
		epoch.set(2000, 0, 1, 0, 0, 0);
		// For example 3,723,000 ms of race time prints as 01:02:03; since only HH:mm:ss is shown,
		// times of 24 hours or more wrap around.
		this.epochMillis = epoch.getTimeInMillis();
		
		// Both gaps start hidden; the analysis and profile enable methods show them only when
		// their button is hidden.
		this.gapLabelTop.setVisible(false);
		this.gapLabelBottom.setVisible(false);
	}
	
	/**
	 * Only the flag and the panel's visibility change here; timeChanged fills the weather slider
	 * and labels on its next call. Enabling needs the panel to sit inside a JPanel parent, because
	 * the parent is cast and repainted at once.
	 */
	public void setWeatherEnabled (boolean weatherEnabled) {
		this.weatherEnabled = weatherEnabled;
		this.revalidate();

		if (this.weatherEnabled) {
			this.weatherPanel.setVisible(true);
			this.weatherTitleLabel.setForeground(new Color(158, 11, 15));
			this.hoursLabel.setForeground(new Color(0, 90, 132));
			this.dayLabel.setForeground(new Color(0, 90, 132));
			// Paints the parent synchronously with its own graphics so the newly shown weather
			// panel is drawn straight away.
			this.getParent().paintComponents(getGraphics());
			((JPanel) this.getParent()).paintAll(this.getParent().getGraphics());
		} else {
			weatherPanel.setVisible(false);
		}
		
	}
	

	/**
	 * Lays out two columns side by side: the mode and view buttons on the left, and on the right
	 * the speed row, the time slider and the weather section stacked vertically. The mode
	 * listeners switch the timer mode and enable or hide the replay controls; the analysis and
	 * profile listeners swap the map panels.
	 */
	private void initComponents() {
        modeGroup = new javax.swing.ButtonGroup();
        timeLabel = new javax.swing.JLabel();
        dateLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        topSpacer = new javax.swing.JLabel();
        gapLabelTop = new javax.swing.JLabel();
        liveButton = new javax.swing.JToggleButton();
        gapLabelBottom = new javax.swing.JLabel();
        routeButton = new javax.swing.JToggleButton();
        replayButton = new javax.swing.JToggleButton();
        spacerLabel = new javax.swing.JLabel();
        analysisButton = new javax.swing.JToggleButton();
        profileButton = new javax.swing.JToggleButton();
        massStartButton = new JToggleButton();
        spacerLabel2 = new javax.swing.JLabel();
        controlsPanel = new javax.swing.JPanel();
        speedPanel = new javax.swing.JPanel();
        speedLabel = new javax.swing.JLabel();
        speedSpinner = new javax.swing.JSpinner();
        startStopButton = new javax.swing.JToggleButton();
        resetButton = new javax.swing.JButton();
        sliderPanel = new javax.swing.JPanel();
        timeSlider = new javax.swing.JSlider();
        sliderTrackPanel = new javax.swing.JPanel();
        weatherPanel = new javax.swing.JPanel();
        weatherRowPanel = new javax.swing.JPanel();
        weatherSpacer = new javax.swing.JLabel();
        weatherTitleLabel = new javax.swing.JLabel();
        weatherGap = new javax.swing.JLabel();
        weatherToggleButton = new javax.swing.JToggleButton();
        weatherSeparator = new javax.swing.JLabel();
        weatherResetButton = new javax.swing.JButton();
        weatherSliderPanel = new javax.swing.JPanel();
        weatherSlider = new javax.swing.JSlider();
        weatherLabelsPanel = new javax.swing.JPanel();
        dayLabel = new javax.swing.JLabel();
        hoursLabel = new javax.swing.JLabel();

        timeLabel.setFont(new java.awt.Font("Tahoma", 0, 10));
        timeLabel.setForeground(new java.awt.Color(1, 70, 102));
        timeLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        timeLabel.setText("00:00:00");
        timeLabel.setMaximumSize(new java.awt.Dimension(60, 15));
        timeLabel.setPreferredSize(new java.awt.Dimension(50, 15));

        dateLabel.setFont(new java.awt.Font("Tahoma", 0, 10));
        dateLabel.setForeground(new java.awt.Color(1, 70, 102));
        dateLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        dateLabel.setText("2000-01-01");
        dateLabel.setMaximumSize(new java.awt.Dimension(60, 15));
        dateLabel.setPreferredSize(new java.awt.Dimension(50, 13));

        // Alpha 178 of 255 makes the white about 70% opaque; the panel is non-opaque and
        // paintComponent paints this fill itself.
        setBackground(new java.awt.Color(255, 255, 255, 178));
        setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        setForeground(new java.awt.Color(204, 204, 255));
        setAlignmentX(0.0F);
        setAlignmentY(0.0F);
        setAutoscrolls(true);
        setOpaque(false);
        // A horizontal box holding buttonPanel and then controlsPanel, added in that order at the
        // end of this method.
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.LINE_AXIS));

        buttonPanel.setBackground(new java.awt.Color(255, 255, 255, 178));
        buttonPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 2));
        buttonPanel.setMinimumSize(new java.awt.Dimension(65, 60));
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new javax.swing.BoxLayout(buttonPanel, javax.swing.BoxLayout.PAGE_AXIS));

        topSpacer.setMaximumSize(new java.awt.Dimension(0, 5));
        topSpacer.setMinimumSize(new java.awt.Dimension(0, 5));
        topSpacer.setPreferredSize(new java.awt.Dimension(0, 5));
        buttonPanel.add(topSpacer);

        gapLabelTop.setMaximumSize(new java.awt.Dimension(4, 4));
        gapLabelTop.setMinimumSize(new java.awt.Dimension(4, 4));
        gapLabelTop.setPreferredSize(new java.awt.Dimension(4, 4));
        buttonPanel.add(gapLabelTop);

        // Live mode runs the timer in real time, so the replay controls are disabled, the speed
        // and slider rows hidden and mass start disabled.
        modeGroup.add(liveButton);
        liveButton.setFont(new java.awt.Font("Arial", 1, 11));
        liveButton.setForeground(new java.awt.Color(255, 255, 255));
        liveButton.setText("live");
        liveButton.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        liveButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        liveButton.setMaximumSize(new java.awt.Dimension(61, 15));
        liveButton.setMinimumSize(new java.awt.Dimension(61, 15));
        liveButton.setPreferredSize(new java.awt.Dimension(61, 15));
        liveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                timer.setTimerModeLive();
                startStopButton.setEnabled(false);
                resetButton.setEnabled(false);
                speedLabel.setEnabled(false);
                speedSpinner.setEnabled(false);
                timeSlider.setEnabled(false);
                speedLabel.setForeground(new Color(158, 11, 15));
                speedPanel.setVisible(false);
                sliderPanel.setVisible(false);
                massStartButton.setEnabled(false);
                revalidate();
                
                // The weather panel is shown only in live mode; the replay listener hides it. The
                // repaint here needs a JPanel parent, which the start-up click from postInit never
                // reaches because weatherEnabled is still false then.
                if (weatherEnabled) {
                	weatherPanel.setVisible(true);
    				weatherTitleLabel.setForeground(new Color(158, 11, 15));
    				hoursLabel.setForeground(new Color(0, 90, 132));
    				dayLabel.setForeground(new Color(0, 90, 132));
    				getParent().paintComponents(getGraphics());
    				((JPanel) getParent()).paintAll(getParent().getGraphics());
    			} else {
    				weatherPanel.setVisible(false);
    			}
                // getGraphics returns null until the panel is displayable, so the start-up click
                // from postInit skips this repaint.
                if (getGraphics() != null)
               		((JPanel)getParent()).paintAll(getParent().getGraphics());
            }
        });
        buttonPanel.add(liveButton);

        gapLabelBottom.setMaximumSize(new java.awt.Dimension(4, 4));
        gapLabelBottom.setMinimumSize(new java.awt.Dimension(4, 4));
        gapLabelBottom.setPreferredSize(new java.awt.Dimension(4, 4));
        buttonPanel.add(gapLabelBottom);

        // Route also puts the timer in live mode and disables the replay controls, but leaves
        // panel visibility unchanged and enables mass start.
        modeGroup.add(routeButton);
        routeButton.setFont(new java.awt.Font("Arial", 1, 11));
        routeButton.setForeground(new java.awt.Color(255, 255, 255));
        routeButton.setText("route");
        routeButton.setToolTipText("View route choices on map");
        routeButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        routeButton.setMaximumSize(new java.awt.Dimension(61, 15));
        routeButton.setMinimumSize(new java.awt.Dimension(61, 15));
        routeButton.setPreferredSize(new java.awt.Dimension(61, 15));
        routeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                timer.setTimerModeLive();
                startStopButton.setEnabled(false);
                resetButton.setEnabled(false);
                speedLabel.setEnabled(false);
                speedSpinner.setEnabled(false);
                timeSlider.setEnabled(false);
                speedLabel.setForeground(new Color(158, 11, 15));
                massStartButton.setEnabled(true);
            }
        });
        buttonPanel.add(routeButton);

        replayButton.setBackground(new java.awt.Color(255, 255, 255));
        modeGroup.add(replayButton);
        replayButton.setFont(new java.awt.Font("Arial", 1, 11));
        replayButton.setForeground(new java.awt.Color(255, 255, 255));
        replayButton.setText("replay");
        replayButton.setToolTipText("Replay tracking");
        replayButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        replayButton.setMaximumSize(new java.awt.Dimension(61, 15));
        replayButton.setMinimumSize(new java.awt.Dimension(61, 15));
        replayButton.setPreferredSize(new java.awt.Dimension(61, 15));
        replayButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Replay enables the controls, loads the spinner from the timer's current speedup,
                // shows the speed and slider rows and hides the weather panel.
                timer.setTimerModeReplay();
                startStopButton.setEnabled(true);
                resetButton.setEnabled(true);
                speedLabel.setEnabled(true);
                speedSpinner.setEnabled(true);
                timeSlider.setEnabled(true);
                speedLabel.setForeground(new Color(158, 11, 15));
                // Once postInit has registered the spinner listener this triggers stateChanged,
                // whose equality check stops the same speedup going back to the timer.
                speedSpinner.setValue(timer.getReplaySpeedup());
                speedPanel.setVisible(true); 
                sliderPanel.setVisible(true);
                weatherPanel.setVisible(false);
                massStartButton.setEnabled(true);
                revalidate();
                // Skipped while the panel is not yet displayable, as during the start-up click.
                if (getGraphics() != null) {
                    getParent().paintComponents(getGraphics());
                    ((JPanel) getParent()).paintAll(getParent().getGraphics());
                }
            }
        });
        buttonPanel.add(replayButton);

        spacerLabel.setMaximumSize(new java.awt.Dimension(10, 5));
        spacerLabel.setMinimumSize(new java.awt.Dimension(10, 5));
        spacerLabel.setPreferredSize(new java.awt.Dimension(10, 5));
        buttonPanel.add(spacerLabel);

        analysisButton.setFont(new java.awt.Font("Arial", 1, 11));
        analysisButton.setText("analysis");
        analysisButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        analysisButton.setMaximumSize(new java.awt.Dimension(61, 15));
        analysisButton.setMinimumSize(new java.awt.Dimension(61, 15));
        analysisButton.setPreferredSize(new java.awt.Dimension(61, 15));
        analysisButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	// Minimap, leaderboard, legend, zoom and analysis panels must have been set
            	// through their setters before the first click; only the profile panel may be
            	// missing.
            	if (analysisButton.isSelected()) {
	            	minimapPanel.setVisible(false);
	                leaderboardPanel.setVisible(false);
	                mapLegendPanel.setVisible(false);
	                zoomPanel.setVisible(false);
	                analysisPanel.setVisible(true);
	                if (profilePanel != null) profilePanel.setVisible(false);
            	} else {
            		minimapPanel.setVisible(true);
	                leaderboardPanel.setVisible(true);
	                mapLegendPanel.setVisible(true);
	                zoomPanel.setVisible(true);
	                analysisPanel.setVisible(false);
	                if (profilePanel != null) profilePanel.setVisible(false);
            	}
            }
        });
        buttonPanel.add(analysisButton);

        profileButton.setFont(new java.awt.Font("Arial", 1, 11));
        profileButton.setText("profile");
        profileButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        profileButton.setMaximumSize(new java.awt.Dimension(61, 15));
        profileButton.setMinimumSize(new java.awt.Dimension(61, 15));
        profileButton.setPreferredSize(new java.awt.Dimension(61, 15));
        profileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	// Profile keeps the leaderboard and zoom visible and hides the minimap and legend;
            	// here the profile panel is required and the analysis panel optional.
            	if (profileButton.isSelected()) {
	            	minimapPanel.setVisible(false);
	                leaderboardPanel.setVisible(true);
	                mapLegendPanel.setVisible(false);
	                zoomPanel.setVisible(true);
	                if (analysisPanel != null) analysisPanel.setVisible(false); 
	                profilePanel.setVisible(true);
            	} else {
            		minimapPanel.setVisible(true);
	                leaderboardPanel.setVisible(true);
	                mapLegendPanel.setVisible(true);
	                zoomPanel.setVisible(true);
	                if (analysisPanel != null) analysisPanel.setVisible(false); 
	                profilePanel.setVisible(false);
            	}
            }
        });
        buttonPanel.add(profileButton);

        massStartButton.setFont(new java.awt.Font("Tahoma", 0, 9));        
        massStartButton.setText("Mass start");
        massStartButton.setMargin(new java.awt.Insets(2, 0, 2, 0));
        massStartButton.setMaximumSize(new java.awt.Dimension(61, 15));
        massStartButton.setMinimumSize(new java.awt.Dimension(61, 15));
        massStartButton.setPreferredSize(new java.awt.Dimension(61, 15));
        massStartButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	// Selecting mass start passes false, turning clock-time replay off; deselecting
            	// passes true.
            	timer.setTimerModeReplayClockTime(!massStartButton.isSelected());
            }
        });
        buttonPanel.add(massStartButton);

        spacerLabel2.setMaximumSize(new java.awt.Dimension(10, 5));
        spacerLabel2.setMinimumSize(new java.awt.Dimension(10, 5));
        spacerLabel2.setPreferredSize(new java.awt.Dimension(10, 5));
        buttonPanel.add(spacerLabel2);

        add(buttonPanel);

        controlsPanel.setBackground(new java.awt.Color(255, 255, 255, 178));
        controlsPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        controlsPanel.setOpaque(false);
        controlsPanel.setLayout(new javax.swing.BoxLayout(controlsPanel, javax.swing.BoxLayout.PAGE_AXIS));

        speedPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        speedPanel.setAlignmentX(0.0F);
        speedPanel.setAlignmentY(0.0F);
        speedPanel.setMaximumSize(new java.awt.Dimension(125, 20));
        speedPanel.setMinimumSize(new java.awt.Dimension(125, 20));
        speedPanel.setOpaque(false);
        speedPanel.setPreferredSize(new java.awt.Dimension(125, 20));

        speedLabel.setFont(new java.awt.Font("Arial", 1, 11));
        speedLabel.setForeground(new java.awt.Color(158, 11, 15));
        speedLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        speedLabel.setText("Speed");
        speedLabel.setToolTipText("Speedup of replay time");
        speedLabel.setName("darkerlabel"); // NOI18N
        speedPanel.add(speedLabel);

        speedSpinner.setFont(new java.awt.Font("Arial", 1, 10));
        speedSpinner.setToolTipText("Speedup of replay time");
        speedSpinner.setMaximumSize(new java.awt.Dimension(40, 15));
        speedSpinner.setMinimumSize(new java.awt.Dimension(40, 15));
        speedSpinner.setPreferredSize(new java.awt.Dimension(40, 15));
        // The default JSpinner model holds Integer values, which stateChanged relies on when it
        // casts getValue; 5 is only the initial value and is replaced from the timer whenever
        // replay is selected.
        speedSpinner.setValue(5);
        speedSpinner.setVerifyInputWhenFocusTarget(false);
        speedPanel.add(speedSpinner);

        startStopButton.setToolTipText("Start/pause the replay");
        // actionPerformed matches this command to start or pause the replay timer.
        startStopButton.setActionCommand("startstop");
        startStopButton.setAlignmentY(0.0F);
        startStopButton.setFocusPainted(false);
        startStopButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        startStopButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        startStopButton.setMaximumSize(new java.awt.Dimension(15, 15));
        startStopButton.setMinimumSize(new java.awt.Dimension(15, 15));
        startStopButton.setName("playButton"); // NOI18N
        startStopButton.setPreferredSize(new java.awt.Dimension(15, 15));
        // getResource returns null when the icon is not on the classpath, and the ImageIcon
        // constructor then fails, so the icon must be packaged with the class.
        startStopButton.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/com/cydanex/client/gui/res/pause.PNG"))); // NOI18N
        startStopButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {

            }
        });
        speedPanel.add(startStopButton);

        resetButton.setToolTipText("Stop and rewind the replay");
        // Matched by actionPerformed, which rewinds and stops the timer.
        resetButton.setActionCommand("reset");
        resetButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        resetButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        resetButton.setMaximumSize(new java.awt.Dimension(15, 15));
        resetButton.setMinimumSize(new java.awt.Dimension(15, 15));
        resetButton.setName("stop"); // NOI18N
        resetButton.setPreferredSize(new java.awt.Dimension(15, 15));
        speedPanel.add(resetButton);

        controlsPanel.add(speedPanel);

        sliderPanel.setAlignmentX(0.0F);
        sliderPanel.setMaximumSize(new java.awt.Dimension(150, 30));
        sliderPanel.setMinimumSize(new java.awt.Dimension(150, 30));
        sliderPanel.setOpaque(false);
        sliderPanel.setPreferredSize(new java.awt.Dimension(150, 30));

        timeSlider.setMajorTickSpacing(50);
        // The slider covers 0 to 200 as a fraction of the event window or of the race duration, so
        // each step is 1/200 of it.
        timeSlider.setMaximum(200);
        timeSlider.setMinorTickSpacing(10);
        timeSlider.setToolTipText("Time slider");
        timeSlider.setValue(0);
        timeSlider.setAlignmentY(0.0F);
        timeSlider.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        timeSlider.setDoubleBuffered(true);
        timeSlider.setMaximumSize(new java.awt.Dimension(150, 30));
        timeSlider.setMinimumSize(new java.awt.Dimension(150, 30));
        timeSlider.setOpaque(false);
        timeSlider.setPreferredSize(new java.awt.Dimension(150, 30));
        timeSlider.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                // Called once on release, after the intermediate positions of the drag have
                // already been passed to the timer through stateChanged.
                timer.updateTimeModeListeners();
            }
        });
        sliderPanel.add(timeSlider);

        sliderTrackPanel.setOpaque(false);
        sliderTrackPanel.setLayout(new javax.swing.BoxLayout(sliderTrackPanel, javax.swing.BoxLayout.PAGE_AXIS));
        sliderPanel.add(sliderTrackPanel);

        controlsPanel.add(sliderPanel);

        weatherPanel.setAlignmentX(0.0F);
        weatherPanel.setAlignmentY(0.0F);
        weatherPanel.setMaximumSize(new java.awt.Dimension(150, 75));
        weatherPanel.setMinimumSize(new java.awt.Dimension(150, 75));
        weatherPanel.setPreferredSize(new java.awt.Dimension(150, 75));
        weatherPanel.setLayout(new javax.swing.BoxLayout(weatherPanel, javax.swing.BoxLayout.PAGE_AXIS));

        weatherRowPanel.setAlignmentY(0.0F);
        weatherRowPanel.setMaximumSize(new java.awt.Dimension(150, 25));
        weatherRowPanel.setMinimumSize(new java.awt.Dimension(150, 25));
        weatherRowPanel.setPreferredSize(new java.awt.Dimension(150, 25));
        weatherRowPanel.setLayout(new javax.swing.BoxLayout(weatherRowPanel, javax.swing.BoxLayout.LINE_AXIS));

        weatherSpacer.setText(" ");
        weatherSpacer.setMaximumSize(new java.awt.Dimension(5, 15));
        weatherSpacer.setMinimumSize(new java.awt.Dimension(5, 15));
        weatherSpacer.setPreferredSize(new java.awt.Dimension(5, 15));
        weatherRowPanel.add(weatherSpacer);

        weatherTitleLabel.setFont(new java.awt.Font("Arial", 1, 11));
        weatherTitleLabel.setForeground(new java.awt.Color(158, 11, 15));
        weatherTitleLabel.setText("Weather forecast");
        weatherTitleLabel.setAlignmentY(0.0F);
        weatherRowPanel.add(weatherTitleLabel);
        weatherTitleLabel.getAccessibleContext().setAccessibleName("Wind forecast");

        weatherGap.setMaximumSize(new java.awt.Dimension(12, 5));
        weatherGap.setMinimumSize(new java.awt.Dimension(12, 5));
        weatherGap.setPreferredSize(new java.awt.Dimension(12, 5));
        weatherRowPanel.add(weatherGap);

        weatherToggleButton.setAlignmentY(0.0F);
        weatherToggleButton.setMaximumSize(new java.awt.Dimension(15, 15));
        weatherToggleButton.setMinimumSize(new java.awt.Dimension(15, 15));
        weatherToggleButton.setName("playButton"); // NOI18N
        weatherToggleButton.setPreferredSize(new java.awt.Dimension(15, 15));
        weatherToggleButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The toggle follows the timer's weather state rather than its own selection: a
                // running weather timer is stopped, otherwise it is started, and timeChanged
                // realigns the button afterwards.
                if (timer.isWeatherTimerRunning()) {
                    timer.weatherStopTimer();
                } else {
                    timer.weatherStartTimer();
                }
            }
        });
        weatherRowPanel.add(weatherToggleButton);

        weatherSeparator.setText("jLabel4");
        weatherSeparator.setMaximumSize(new java.awt.Dimension(2, 15));
        weatherSeparator.setMinimumSize(new java.awt.Dimension(2, 15));
        weatherSeparator.setPreferredSize(new java.awt.Dimension(2, 15));
        weatherRowPanel.add(weatherSeparator);

        weatherResetButton.setAlignmentY(0.0F);
        weatherResetButton.setMaximumSize(new java.awt.Dimension(15, 15));
        weatherResetButton.setMinimumSize(new java.awt.Dimension(15, 15));
        weatherResetButton.setName("stop"); // NOI18N
        weatherResetButton.setPreferredSize(new java.awt.Dimension(15, 15));
        weatherResetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	timer.weatherStopTimer();
            	timer.weatherResetTimer();
            }
        });
        weatherRowPanel.add(weatherResetButton);

        weatherPanel.add(weatherRowPanel);

        weatherSliderPanel.setMaximumSize(new java.awt.Dimension(150, 50));
        weatherSliderPanel.setMinimumSize(new java.awt.Dimension(150, 50));
        weatherSliderPanel.setPreferredSize(new java.awt.Dimension(150, 50));
        weatherSliderPanel.setRequestFocusEnabled(false);
        weatherSliderPanel.setLayout(new javax.swing.BoxLayout(weatherSliderPanel, javax.swing.BoxLayout.LINE_AXIS));

        weatherSlider.setFont(new java.awt.Font("Tahoma", 0, 9));
        // Range 0 to 120 hours, five days; major ticks and labels fall every 24 hours at 0, 24,
        // 48, 72, 96 and 120, with minor ticks every 6 hours.
        weatherSlider.setMajorTickSpacing(24);
        weatherSlider.setMaximum(120);
        weatherSlider.setMinorTickSpacing(6);
        weatherSlider.setPaintLabels(true);
        weatherSlider.setPaintTicks(true);
        weatherSlider.setValue(0);
        weatherSlider.setAlignmentY(0.0F);
        weatherSlider.setMaximumSize(new java.awt.Dimension(110, 35));
        weatherSlider.setMinimumSize(new java.awt.Dimension(110, 35));
        weatherSlider.setPreferredSize(new java.awt.Dimension(110, 40));
        weatherSliderPanel.add(weatherSlider);

        weatherLabelsPanel.setAlignmentX(0.0F);
        weatherLabelsPanel.setAlignmentY(0.0F);
        weatherLabelsPanel.setMaximumSize(new java.awt.Dimension(36, 50));
        weatherLabelsPanel.setMinimumSize(new java.awt.Dimension(36, 50));
        weatherLabelsPanel.setLayout(new javax.swing.BoxLayout(weatherLabelsPanel, javax.swing.BoxLayout.PAGE_AXIS));

        // dayLabel and hoursLabel get their text from timeChanged while weather is enabled.
        dayLabel.setFont(new java.awt.Font("Arial", 0, 10));
        dayLabel.setText("jLabel4");
        dayLabel.setAlignmentY(0.0F);
        dayLabel.setMaximumSize(new java.awt.Dimension(50, 12));
        dayLabel.setMinimumSize(new java.awt.Dimension(50, 12));
        dayLabel.setPreferredSize(new java.awt.Dimension(50, 12));
        weatherLabelsPanel.add(dayLabel);

        hoursLabel.setFont(new java.awt.Font("Arial", 0, 10));
        hoursLabel.setText("jLabel4");
        hoursLabel.setAlignmentY(0.0F);
        hoursLabel.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        hoursLabel.setMaximumSize(new java.awt.Dimension(50, 12));
        hoursLabel.setMinimumSize(new java.awt.Dimension(50, 12));
        hoursLabel.setPreferredSize(new java.awt.Dimension(50, 12));
        hoursLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
        weatherLabelsPanel.add(hoursLabel);

        weatherSliderPanel.add(weatherLabelsPanel);

        weatherPanel.add(weatherSliderPanel);

        controlsPanel.add(weatherPanel);

        add(controlsPanel);
    }



	/**
	 * Restores the map view; setSelected fires no ActionEvent, so the analysis button's listener
	 * does not run again. The four map panels and the analysis panel must have been set.
	 */
	public void closeAnalysis() {
		minimapPanel.setVisible(true);
		leaderboardPanel.setVisible(true);
		mapLegendPanel.setVisible(true);
		zoomPanel.setVisible(true);
		analysisPanel.setVisible(false);
		if (this.profilePanel != null) profilePanel.setVisible(false);
		this.analysisButton.setSelected(false);
	}

	/**
	 * Resets both view toggles and restores the map panels; the profile panel must have been set,
	 * while the analysis panel may be null.
	 */
	public void closeProfile() {
		this.minimapPanel.setVisible(true);
		this.leaderboardPanel.setVisible(true);
		this.mapLegendPanel.setVisible(true);
		this.zoomPanel.setVisible(true);
		if (this.analysisPanel != null) this.analysisPanel.setVisible(false);
		this.analysisButton.setSelected(false);
		this.profileButton.setSelected(false);
		this.profilePanel.setVisible(false);
	}
	
	/**
	 * Matches selecting the analysis toggle, except that the profile panel and profile button are
	 * left as they are.
	 */
	public void openAnalysis() {
		minimapPanel.setVisible(false);
		leaderboardPanel.setVisible(false);
		mapLegendPanel.setVisible(false);
		zoomPanel.setVisible(false);
		analysisPanel.setVisible(true);
		this.analysisButton.setSelected(true);
	}
	
	// ActionListener interface
	public void actionPerformed(final ActionEvent e) {
		// The replay timer's own state chooses the branch and the button is then set to match it,
		// so the toggle's automatic flip on click cannot leave the two out of step.
		if ("startstop".equals(e.getActionCommand())) {
			if (this.timer.isReplayTimerRunning()) {
				this.timer.stopTimer();
				this.startStopButton.setSelected(false);
			} else {
				this.timer.startTimer();
				this.startStopButton.setSelected(true);
			}
		} else if ("reset".equals(e.getActionCommand())) {
			this.timer.resetTimer();
			this.timer.stopTimer();
			this.startStopButton.setSelected(false);
		} else if ("massstart".equals(e.getActionCommand())) {
			this.timer.stopTimer();
			this.timer.resetTimer();
			this.startStopButton.setSelected(false);		
		} else if ("replay".equals(e.getActionCommand())) {
			// If replay timer setup has not already been done, default to include race start and end times
			if (!this.timer.hasEventStartTime()) {
				// The end must be set first because the start is derived from it. Example: current
				// UTC time 10,000,000 ms, live delay 60,000 and race duration 3,600,000 give an
				// end of 9,940,000 and a start of 6,340,000.
				this.timer.setEventEndTime(this.timer.currentTimeMillisUTC() - this.timer.getLiveDelayOffset());
				this.timer.setEventStartTime(this.timer.getEventEndTime() - this.timer.getRaceDuration());
			}
		}
	}

	// ChangeListener interface
	public void stateChanged(final ChangeEvent e) {
		// Only a value that differs from the timer's is passed on, so refreshing the spinner from
		// the timer does not echo the same speedup back.
		if (e.getSource().equals(this.speedSpinner)) {
			if (this.timer.getReplaySpeedup() != (Integer) this.speedSpinner.getValue()) {
				this.timer.setReplaySpeedup((Integer) this.speedSpinner.getValue());
			}
		} else if (handleSliderChanges && e.getSource().equals(this.timeSlider)) {
			// mode 3: cumulative race time replay
			if (this.timer.getTimerMode() == 3) {
				// Example with a race duration of 3,600,000 ms: slider value 50 of 200 gives 50 *
				// 3,600,000 / 200 = 900,000 ms.
				final long rtime = this.timeSlider.getValue() * this.timer.getRaceDuration() / this.timeSlider.getMaximum();
				this.timer.setRaceTime(rtime);
			} else {
				// Maps the slider linearly onto the event window: with start 6,340,000 and end
				// 9,940,000, value 100 gives 3,600,000 * 100 / 200 + 6,340,000 = 8,140,000.
				final long ctime = (this.timer.getEventEndTime() - this.timer.getEventStartTime()) * this.timeSlider.getValue() / this.timeSlider.getMaximum() + this.timer.getEventStartTime();
				this.timer.setClockTime(ctime);
			}
		} else if (handleSliderChanges && e.getSource().equals(this.weatherSlider)) {
			// Slider hours to milliseconds in int arithmetic before widening to long; the maximum
			// of 120 hours gives 432,000,000, well inside the int range.
			long wtime = this.weatherSlider.getValue() * 60 * 60 * 1000;
			this.timer.setWeatherTime(wtime);
		}		
	}

	// ItemListener interface
	public void itemStateChanged(final ItemEvent e) {
	}

	// ITimeUpdateListener interface
	public void timeChanged(final int mode, final long milliseconds) {
		// Cleared first so that the setValue calls below do not reach the timer through
		// stateChanged; the finally block restores it even if an update throws.
		this.handleSliderChanges = false;
		try {
			switch (mode) {
				case 1 : // live
					// The timer's zone value is added to the UTC milliseconds and the sum
					// formatted in UTC, so the labels show time at that offset whatever the JVM's
					// zone is.
					this.timeLabel.setText(timeFormat.format(new Date(milliseconds + this.timer.getTimeZone())));
					this.dateLabel.setText(dateFormat.format(new Date(milliseconds + this.timer.getTimeZone())));
					break;
				case 2 : // replay by clock time
					this.timeLabel.setText(timeFormat.format(new Date(milliseconds + this.timer.getTimeZone())));
					this.dateLabel.setText(dateFormat.format(new Date(milliseconds + this.timer.getTimeZone())));
					// Inverse of stateChanged's clock mapping: 8,140,000 in a window from
					// 6,340,000 to 9,940,000 gives 200 * 1,800,000 / 3,600,000 = 100. Multiplying
					// before dividing keeps precision; equal start and end times divide by zero
					// and throw.
					this.timeSlider.setValue((int) (this.timeSlider.getMaximum() * (milliseconds - this.timer.getEventStartTime()) / (this.timer.getEventEndTime() - this.timer.getEventStartTime())));
					break;
				case 3 : // replay by cumulative race time
					// Elapsed race time is shown on the midnight base so the label reads like a
					// stopwatch, and the date label is emptied.
					this.timeLabel.setText(timeFormat.format(new Date(milliseconds + this.epochMillis))); 
					this.dateLabel.setText(""); 
					// For example 900,000 ms of a 3,600,000 ms race gives 200 * 900,000 /
					// 3,600,000 = 50.
					this.timeSlider.setValue((int) (this.timeSlider.getMaximum() * milliseconds / this.timer.getRaceDuration()));
					break;
				default :
					break;
			}
		
			// Keeps the play/pause button in step with the timer whatever started or stopped it.
			if (this.timer.isReplayTimerRunning() != this.startStopButton.isSelected()) {
				this.startStopButton.setSelected(this.timer.isReplayTimerRunning());
			}
		
			if (this.weatherEnabled) {		
				// Integer division truncates to whole hours, so 30.5 hours places the slider at
				// 30.
				this.weatherSlider.setValue ( (int)(this.timer.getWeatherTime()/(60*60*1000)));
		
				if (this.timer.isWeatherTimerRunning() != this.weatherToggleButton.isSelected()) {
					this.weatherToggleButton.setSelected(this.timer.isWeatherTimerRunning());
				}	
				// Splits the weather time into days and remaining hours: 108,000,000 ms gives 1
				// day and 6 hours; only a count of exactly 1 takes the singular form.
				long day =this.timer.getWeatherTime()/(24*60*60*1000);
				long hours = ((this.timer.getWeatherTime() - (day* (24*60*60*1000) ))/(60*60*1000));
				if (day==1) {
					this.dayLabel.setText(day+" day");
				} else {
					this.dayLabel.setText(day+" days");
				}
				if (hours==1) {
					this.hoursLabel.setText(hours+" hour");
				} else {
					this.hoursLabel.setText(hours+" hours");
				}
			}
		
		} finally {
			this.handleSliderChanges = true;
		}
	}
	
	/**
	 * Override for paint routines to draw transparent background
	 */
	@Override
	protected void paintComponent(final Graphics g) {
		// The panel is non-opaque, so the super call leaves the background unpainted and this
		// rectangle supplies the translucent white fill behind both columns.
		super.paintComponent(g);
	    Graphics2D g2d = (Graphics2D) g;
	    Color backColor = new Color(255, 255, 255, 178);
	    g2d.setPaint(backColor);
	    g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
	}

	public void setStartstopbuttonSelected(boolean selected) {
		this.startStopButton.setSelected(selected);		
	}

	/**
	 * Puts the controls into replay state without calling the timer and without the replay
	 * listener's weather and mass start changes; selecting replayButton deselects live through the
	 * button group too. The immediate repaint needs a JPanel parent.
	 */
	public void setModeToReplay() {
        this.startStopButton.setEnabled(true);
        this.resetButton.setEnabled(true);
        this.speedLabel.setEnabled(true);
        this.speedSpinner.setEnabled(true);
        this.timeSlider.setEnabled(true);
        this.speedLabel.setForeground(new Color(158, 11, 15));
        this.liveButton.setSelected(false);
        this.replayButton.setSelected(true);
        this.speedSpinner.setValue(timer.getReplaySpeedup());
        this.speedPanel.setVisible(true); 
        this.sliderPanel.setVisible(true);
        this.revalidate();
        this.getParent().paintComponents(getGraphics());
        ((JPanel) this.getParent()).paintAll(this.getParent().getGraphics());		
	}

	/**
	 * The minimap, leaderboard, legend and zoom panels are used without null checks by both view
	 * toggles and by closeAnalysis, closeProfile and openAnalysis, so they must be set before any
	 * of these run.
	 */
	public void setMinimap(JPanel minimapPanel) {
		this.minimapPanel = minimapPanel;
	}


	public void setLeaderboard(JPanel leaderboardPanel) {
		this.leaderboardPanel = leaderboardPanel;
	}


	public void setMapLegend(JPanel mapLegendPanel) {
		this.mapLegendPanel = mapLegendPanel;
	}


	public void setZoompanel(JPanel zoomPanel) {
		this.zoomPanel = zoomPanel;		
	}


	/**
	 * Used unchecked by the analysis toggle, closeAnalysis and openAnalysis; the profile toggle
	 * and closeProfile accept null.
	 */
	public void setAnalysisPanel(JPanel analysisPanel) {
		this.analysisPanel = analysisPanel;		
	}


	/**
	 * May stay null for the analysis toggle and closeAnalysis; the profile toggle and closeProfile
	 * require it.
	 */
	public void setProfilePanel(JPanel profilePanel) {
		this.profilePanel = profilePanel;		
	}


	/**
	 * Shares the two gap labels with setEnableProfileButton, so whichever of the two is called
	 * last decides whether the gaps show.
	 */
	public void setEnableAnalysisButton(boolean active) {
		this.analysisButton.setVisible(active);
		this.gapLabelTop.setVisible(!active); 
		this.gapLabelBottom.setVisible(!active); 
	}

	public void setEnableMassStartButton(boolean active) {
		this.massStartEnabled = active;
		this.massStartButton.setVisible(active);		
	}

	/**
	 * Changes only the text; the button's selection, enabled state and listener are untouched.
	 */
	public void setLiveConnected(boolean connected) {
		this.liveButton.setText ( (connected) ? "live" : "(live)");
	}

	public void setEnableProfileButton(boolean active) {
		this.profileButton.setVisible(active);
		this.gapLabelTop.setVisible(!active); 
		this.gapLabelBottom.setVisible(!active); 
	}
}

package com.cydanex.client.gui;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.data.Competitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * <p>
 * Large panel displaying the race clock. The panel can display the race
 * time, the time of day, or several match race clocks with staggered starts.
 * </p>
 */
public class RaceClockPanel extends JPanel implements ITimeUpdateListener {

	/** The background image used by the panel. */
	private ImageIcon backgroundImage = null;
	
	/** The start time of the race -- uses the Unix epoch. */
	private long raceStartTime;
	
	/** The time zone offset for this panel. */
	private long timeZoneOffset = 0;

	/** The simple date format used for displaying the counters. */
	private static final SimpleDateFormat timeFormat =
	                                     new SimpleDateFormat("HH:mm:ss");
	
	/** The minutes and seconds format used for the elapsed race time. */
    private static SimpleDateFormat matchTimeFormat =
                                                new SimpleDateFormat("mm:ss");

    /** The timer for reference to the timer. */
    private MTTimer timer;

	/** Whether the panel is in match race mode. */
	private boolean matchRaceClock = false;

	/** The number of match race clocks to display. */
	private int matchRaceClockNo = 1;
	
	/**
	 * The time interval between multiple match race clocks (only matters if
	 * numbers > 1).
	 */
	private int matchRaceClockSpacing = 1;

	/**
	 * The labels used for multiple derived time clocks (set up if
     * matchRaceClock = true).
     */
	private JLabel[] matchLabels;

	/**
	 * The race data used to setup the matchLabels array (number of classes).
	 */
	private ClientEventRaceData raceData;
	
    static {
        // Formatting in UTC makes a Date built from a duration print as that duration, e.g.
        // 3,725,000 ms prints "01:02:05" regardless of the machine's zone.
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        matchTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
	
	/**
	 * The clock icon label.
	 */
	private JLabel clockLabel;


	/**
	 * The layered pane.
     */
	private JLayeredPane layeredPane;
	
	/**
	 * The main race timing label.
     */
	private JLabel raceClockLabel;
	
	/**
	 * The main replay presence label.
     */
	private JLabel replayLabel;

	
    /**
     * Create a new race clock panel.
     * 
     * @param timer The timer to obtain the global start time from.
     * @param event The race data to setup any match labels.
     */
	public RaceClockPanel(final MTTimer timer, final ClientEventRaceData event) {
		this.timer = timer;
		raceStartTime = this.timer.getRaceStartTime();
        timeZoneOffset = this.timer.getTimeZone();
		
		raceData = event;

		clockLabel = new JLabel();
		layeredPane = new JLayeredPane();
		replayLabel = new JLabel();
		raceClockLabel = new JLabel();

		setBackground(new Color(0, 102, 255));
		setAlignmentX(0.0f);
		setAlignmentY(0.0f);
		setMaximumSize(new Dimension(200, 50));
		setMinimumSize(new Dimension(200, 50));
		setPreferredSize(new Dimension(200, 50));
		setLayout(new javax.swing.BoxLayout(this, BoxLayout.LINE_AXIS));

		clockLabel.setIcon(new ImageIcon(
				getClass().getResource(
						"/com/cydanex/client/gui/res/clock-icon.png")));
		clockLabel.setBorder(BorderFactory.createEmptyBorder(7, 0, 0, 0));
		clockLabel.setVerticalTextPosition(SwingConstants.TOP);
		add(clockLabel);

		layeredPane.setMaximumSize(new Dimension(150, 50));
		layeredPane.setMinimumSize(new Dimension(150, 50));

		replayLabel.setFont(new Font("Arial", 1, 10)); // NOI18N
		replayLabel.setForeground(new Color(58, 85, 113));
		replayLabel.setText("replay");
		replayLabel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
		replayLabel.setBounds(30, 0, 100, 13);
		layeredPane.add(replayLabel, JLayeredPane.DEFAULT_LAYER);

		raceClockLabel.setFont(new Font("Arial", 1, 24)); // NOI18N
		raceClockLabel.setForeground(new Color(158, 11, 15));
		raceClockLabel.setText("-00:00:00");
		raceClockLabel.setBounds(30, 10, 120, 40);
		layeredPane.add(raceClockLabel, JLayeredPane.DEFAULT_LAYER);

		add(layeredPane);
	}
	
    /**
     * <p>
     * Read the parameters for a particular instance of the panel. This method
     * reads the parameters file to determine whether the panel is displaying
     * match race times (along with how many clocks and their spacing).
     * </p>
     * 
     * @param cp Client parameters.
     * @param id The prefix of the parameter names.
     */
	public void readParams(final ClientParameters cp, final String id) {
		// A present but false MatchRaceClock leaves match mode off; the flag is only ever switched
		// on here.
		if (cp.isParameter(id + "MatchRaceClock")) {
			if (cp.getParameterBoolean(id + "MatchRaceClock")) {
				matchRaceClock = true;
			}
		}

		if (cp.isParameter(id + "MatchRaceClockNo")) {
			matchRaceClockNo = cp.getParameterInt(id + "MatchRaceClockNo");
		} else {
			// Default to the number of competitor classes
			final Set<Object> classCheck = new HashSet<Object>();
			// Without an explicit count, one clock is shown per distinct competitor class;
			// raceData must already hold its competitor list when this runs.
			for (Competitor comp : raceData.compList) {
				classCheck.add(comp.getClassUUID());
			}
			matchRaceClockNo = classCheck.size();
		}

		if (cp.isParameter(id + "MatchRaceClockSpacing")) {
			matchRaceClockSpacing = cp.getParameterInt(id + "MatchRaceClockSpacing");
		}

        if (matchRaceClock) {
            raceClockLabel.setVisible(false);

            // Match labels are created only once match mode is known, so timeChanged must not run
            // before readParams in match mode or matchLabels is null.
            matchLabels = new JLabel[matchRaceClockNo];

            for (int x = 0; x < matchRaceClockNo; x++) {
                final JLabel matchLabel = new JLabel();

                matchLabel.setFont(new Font("Arial", 0, 11));
                matchLabel.setForeground(new Color(158, 11, 15));
                matchLabel.setHorizontalAlignment(SwingConstants.LEFT);
                matchLabel.setText("-00:00:00");
                // Centres the stack vertically for up to four clocks: with 2 clocks the offset is
                // (4-2)*12/2 = 12, giving y = 14 and 26. More than four clocks gives a negative
                // offset and pushes labels upward.
                matchLabel.setBounds(10, 2 + (x * 12) + ((4 - matchRaceClockNo) * 12 / 2),
                        130, 10);
                layeredPane.add(matchLabel, JLayeredPane.DEFAULT_LAYER);
                matchLabels[x] = matchLabel;
            }
        }
	}

	/**
	 * Get the background image of this panel.
	 * 
	 * @return The current background image.
	 */
	public ImageIcon getBackgroundImage() {
		return backgroundImage;
	}

	/**
	 * Set the background image of this panel.
	 * 
	 * @param backgroundImage The new background image.
	 */
	public void setBackgroundImage(final ImageIcon backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	/**
	 * Implementation of Swing paint method -- paints the background image and the
	 * parent component.
	 * 
	 * @param g The graphics object to paint into.
	 */
	@Override
	protected void paintComponent(final Graphics g) {
		super.paintComponent(g);
		if (backgroundImage != null) {
			final Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2.drawImage(backgroundImage.getImage(), 0, 0, getWidth(),
					getHeight(), null);
		}
	}

    /**
     * <p>
     * Update the time in the clock. Without a race start time the local time
     * is shown. Otherwise the modes are:
     * </p>
     * <ul>
     * <li>1, 2: time relative to the race start;</li>
     * <li>3: the given time itself.</li>
     * </ul>
     * 
     * <p>
     * This method also calculating the ticking timers if in match race mode.
     * </p>
     * 
     * @param mode The current time display mode.
     * @param sysTime The current system time.
     */
    public void timeChanged(final int mode, final long sysTime) {
        // The start time is re-read on every tick so a start time set or changed after
        // construction takes effect.
        raceStartTime = timer.getRaceStartTime();
        // A start time of zero or less means no race start is known, so the local time of day is
        // shown and match clocks are hidden.
        if (raceStartTime <= 0) {
            raceClockLabel.setVisible(true);
            if (matchRaceClock) {
                for (JLabel label : matchLabels) {
                    label.setVisible(false);
                }
            }
            raceClockLabel.setText(timeFormat.format(
                                            new Date(sysTime + timeZoneOffset)));
            replayLabel.setText("Local time");
            return;
        } else {
            replayLabel.setText("");
            if (matchRaceClock) {
                raceClockLabel.setVisible(false);
                for (JLabel label : matchLabels) {
                    label.setVisible(true);
                }
            }
        }
        switch (mode) {
        case 1:
        case 2:
            if (matchRaceClock) {
                for (int x = 0; x < matchRaceClockNo; x++) {
                    // Clock x starts x * spacing seconds after the race start; e.g. with spacing
                    // 60, clock 3 (x = 2) reads zero at start + 120 s and shows a countdown before
                    // that.
                    if (sysTime - (x * matchRaceClockSpacing * 1000)
                            >= raceStartTime) {
                        final Date date = new Date(sysTime - (x
                                 * matchRaceClockSpacing * 1000) - raceStartTime);
                        matchLabels[x].setText("Match " + (x + 1) + ":    "
                                         + timeFormat.format(date));
                    } else {
                        final Date date = new Date(raceStartTime + (x
                                 * matchRaceClockSpacing * 1000) - sysTime);
                        matchLabels[x].setText("Match " + (x + 1) + ":   -"
                                         + timeFormat.format(date));
                    }
                }
            } else {
                if (sysTime >= raceStartTime) {
                    final Date date = new Date(sysTime - raceStartTime);
                    // Hours are computed separately so elapsed time beyond 24 h is not wrapped by
                    // the formatter; e.g. 90,061,000 ms shows "25:01:01".
                    String hours = String.valueOf((
                                         (sysTime - raceStartTime) / 3600000L));
                    raceClockLabel.setText(hours + ":"
                                 + matchTimeFormat.format(date));
                } else {
                    final Date date = new Date(raceStartTime - sysTime);
                    // Before the start the countdown uses HH:mm:ss, which wraps after 24 hours.
                    raceClockLabel.setText("-" + timeFormat.format(date));
                }
            }
            break;
        case 3:
            // Mode 3 formats the given time in UTC with no time zone offset applied, unlike the
            // local-time branch above.
            final Date date = new Date(sysTime);
            raceClockLabel.setText(timeFormat.format(date));
            break;
        }
    }
}

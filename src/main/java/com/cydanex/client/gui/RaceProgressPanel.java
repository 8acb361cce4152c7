/*
 * Shows the race route as a row of control-point items with progress bars, plus labels for the
 * leader's distance to the next mark and to the finish. The constructor only prepares the label
 * row. The route panel is created on the first timeChanged call that receives a route, and both
 * panels are added at that point. Each timeChanged call polls the data getter: when the route
 * differs from the last one it rebuilds the items and passes the route to the mark-passing table.
 * It then fills every item's bar from the leader's current leg and distances and updates the two
 * labels.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.ControlPoint;
import com.cydanex.client.data.ControlPointFixed;
import com.cydanex.client.data.ControlPointVariable;
import com.cydanex.client.data.ResultItemBoatCompetitor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * <p>
 * Box showing the route to complete and the progress made along each leg.
 * </p>
 */
public class RaceProgressPanel extends JPanel implements ITimeUpdateListener {

    /** The data getter to pull up-to-date race data. */
    private final IProgressDataGetter dataGetter;
    
    /** The route of control points. */
	private Vector<ControlPoint> route;

	/** The horizontal grid layout used by the route panel. */
	private GridLayout routeLayout;

	/** The panel showing the route and progress. */
	private JPanel routePanel;

	/** Whether the route has been added yet (legs drawn). */
	private boolean routeAdded;

	/** The width of the panel. */
	private int width;

	/** The label showing the distance till the next control point. */
	private JLabel nextMarkLabel;
	
	/**
	 * The label showing the distance to the finish.
	 */
	private JLabel finishLabel;

	/** The panel holding the next mark and finish labels. */
	private JPanel markPanel;

	/** The items showing the control points. */
	private RaceProgressPanelItem[] items;

	/** The table showing the mark passing information. */
	private MarkPassedInfoTable markInfoTable;
	
	/** The main timer panel. */
	private TimerPanel timerPanel;

	/**
	 * Creates a new race progress panel.
     */
	public RaceProgressPanel(final int width,
	                         final IProgressDataGetter dataGetter,
	                         final MarkPassedInfoTable table,
	                         final TimerPanel timerPanel) {

		// These sizes are set first, and the given width then replaces the maximum and preferred
		// width below; the minimum stays at 300 by 65.
		setMaximumSize(new Dimension(300, 65));
		setMinimumSize(new Dimension(300, 65));
		setPreferredSize(new Dimension(300, 65));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		this.dataGetter = dataGetter;

		this.width = width;
		markInfoTable = table;
		this.timerPanel = timerPanel;

		routeAdded = false;
		route = new Vector<ControlPoint>();

		setMaximumSize(new Dimension(this.width, 65));
		setPreferredSize(new Dimension(this.width, 65));

		// One row of two cells, so the next-mark and finish labels sit side by side.
		final GridLayout gridLay = new GridLayout();
		gridLay.setColumns(2);
		gridLay.setRows(1);

		markPanel = new JPanel(gridLay);
		markPanel.setMaximumSize(new Dimension(this.width - 20, 20));
		markPanel.setPreferredSize(new Dimension(this.width - 20, 20));
		markPanel.setAlignmentX(Component.CENTER_ALIGNMENT);

		nextMarkLabel = new JLabel("Next mark:");
		nextMarkLabel.setFont(new java.awt.Font("Arial", 0, 10));
		nextMarkLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		nextMarkLabel.setHorizontalAlignment(SwingConstants.CENTER);
		nextMarkLabel.setForeground(new Color(0, 90, 132));

		finishLabel = new JLabel("Finish:");
		finishLabel.setFont(new java.awt.Font("Arial", 0, 10));
		finishLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
		finishLabel.setHorizontalAlignment(SwingConstants.CENTER);
		finishLabel.setForeground(new Color(0, 90, 132));

		markPanel.add(nextMarkLabel);
		markPanel.add(finishLabel);
	}

	public void timeChanged(int mode, long sysTime) {
		List<ControlPoint> currentRoute = dataGetter.getCurrentRoute(null);
		// List.equals compares elements in order, so the items are rebuilt only when the control
		// points or their order change, not on every tick. A null route leaves the previous one in
		// place.
		if (currentRoute != null && !route.equals(currentRoute)) {
			route = new Vector<ControlPoint>(currentRoute);

			markInfoTable.setRoute(route);
			int size = route.size();

			// The route and label panels are added only once, which keeps the route above the
			// labels. Later route changes clear the route panel and refill it.
			if (!routeAdded) {
				routeLayout = new GridLayout();
				routeLayout.setRows(1);
				routeLayout.setColumns(size);

				routePanel = new JPanel(routeLayout);
				routePanel.setMaximumSize(new Dimension(this.width - 20, 48));
				routePanel.setAlignmentX(Component.CENTER_ALIGNMENT);

				add(routePanel);
				add(markPanel);
				routeAdded = true;
			} else {
				routePanel.removeAll();
			}

			// The items array is replaced together with the route, so the progress loop below can
			// index items by route position.
			items = new RaceProgressPanelItem[size];
			int x = 0;

			for (ControlPoint pt : route) {
				final int markType;

				// Fixed and variable control points are drawn as a single mark, and every other
				// kind as a two-mark gate.
				if (pt instanceof ControlPointFixed || pt instanceof ControlPointVariable) {
					markType = RaceProgressPanelItem.ONE_MARK;
				} else {
					markType = RaceProgressPanelItem.TWO_MARKS;
				}

				// Each item gets an equal share of the inner width; a width of 300 and five
				// control points give (300 - 20) / 5 = 56 pixels. All items start full (1.0) until
				// the progress loop sets their real values.
				items[x] = new RaceProgressPanelItem(pt.getShortName(),
						markType, ((this.width - 20) / size), 1.0f, x,
						dataGetter, markInfoTable, timerPanel);

				routePanel.add(items[x]);
				x++;
			}
		}

		// Without a leader the leg index stays 0 and both distances stay NaN. The first-item rule
		// and the rounding below turn these into half a bar and "0m".
		final ResultItemBoatCompetitor leader = dataGetter.getLeader();
		int legNo = 0;
		double remDistToNextCP = Double.NaN;
		double distLeg = Double.NaN;

		if (leader != null) {
			legNo = leader.getLatestPassedControlPointIndex();
			distLeg = leader.getLegDist(legNo);
			remDistToNextCP = leader.getDistToNextCP();
		}

		// A leg's progress is split between two items: the second half of the item at the last
		// passed mark, and the first half of the next item. With distLeg 1000 and 200 m left, the
		// fraction done is 0.8. Item legNo then gets 0.5 + 0.8, capped to 1.0, and item legNo + 1
		// gets 0.8 - 0.5 = 0.3. With 800 m left they get 0.7 and 0.
		for (int x = 0; x < route.size(); x++) {
			if (x < legNo) {
				items[x].setCompletedPart(1.0f);
			}

			if (x == legNo) {
				float compPart;
				compPart = 0.5f + (float) ((distLeg - remDistToNextCP) / distLeg);
				if (compPart > 1.0f) {
					compPart = 1.0f;
				}

				// The final control point always shows half a bar when it is the current leg.
				if (x == (route.size() - 1)) {
					compPart = 0.5f;
				}

				if (x == 0) {
					if (Float.isNaN(compPart)) {
						compPart = 0.5f;
					}
				}

				items[x].setCompletedPart(compPart);
			}

			if (x == (legNo + 1)) {
				float compPart;
				compPart = (float) ((distLeg - remDistToNextCP)
						/ distLeg) - 0.5f;
				if (compPart < 0.0f) {
					compPart = 0.0f;
				}
				items[x].setCompletedPart(compPart);
			}

			if (x > (legNo + 1)) {
				items[x].setCompletedPart(0.0f);
			}
		}

		// Math.round maps NaN to 0. Distances above 10000 m switch to km with one truncated
		// decimal, so 12345 m gives "12.3km", while exactly 10000 still reads "10000m".
		long mDistToNextCP = Math.round(remDistToNextCP);
		String distStr = String.valueOf(mDistToNextCP) + "m";
		if (mDistToNextCP > 10000) {
			distStr = (mDistToNextCP / 1000) + "."
					+ ((mDistToNextCP % 1000) / 100) + "km";
		}
		nextMarkLabel.setText("Next mark: " + distStr);
		long mDistToFinish;
		// The finish label uses the same rounding and km rule, and shows 0 when there is no
		// leader.
		mDistToFinish = leader == null ? 0 : Math.round(leader.getDistToFinish());
		distStr = String.valueOf(mDistToFinish) + "m";
		if (mDistToFinish > 10000) {
			distStr = (mDistToFinish / 1000) + "."
					+ ((mDistToFinish % 1000) / 100) + "km";
		}
		finishLabel.setText("Finish: " + distStr);
	}
}

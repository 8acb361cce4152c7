/*
 * Shows, for one mark of the route at a time, a table of the competitors who have passed it, with
 * prev and next buttons to step between marks. viewMark sets currentMark and calls reloadRows.
 * reloadRows fetches that mark's pass list from the progress getter, drops passes not yet reached
 * on the delayed race clock, records the earliest pass time and the smallest handicap-corrected
 * time, and sorts with the shared comparator. The inner table model reads markPassInfos,
 * firstPassTime and minHandicapTime on every render, and the small cell classes turn numbers into
 * text, using MAX_VALUE or NaN for a dash. timeChanged and header clicks run reloadRows again.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.CompetitorMarkPassInfo;
import com.cydanex.client.data.ControlPoint;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class MarkPassedInfoTable extends javax.swing.JPanel implements ITimeUpdateListener {
	/**
	 * Ten base columns; the constructor swaps in a twelve-name array with two handicap columns
	 * when the race uses a handicap system, and getColumnCount follows whichever array is current.
	 */
	private String[] columnNames = {"Pos ", "Name", "Short", "After", "Leg pos", "Leg time", "SOG", "VMG", "Top speed", "Sailed dist"};
	private static final DecimalFormat decimalFormat = new DecimalFormat("0.0");
	/**
	 * Shared by the header click handler, which changes its sort column, and by reloadRows, which
	 * sorts with it.
	 */
	private MarkPassedComparator comparator;
	private final IProgressDataGetter progressDataGetter;
	private ClientEventRaceData raceData;
	private final MarkPassedTableModel tableModel;
	private Vector<ControlPoint> route = null;
	private List<CompetitorMarkPassInfo> markPassInfos = null;
	/**
	 * Earliest pass time among the rows kept by reloadRows; the After column shows each pass time
	 * minus this.
	 */
	private long firstPassTime;
	/**
	 * Smallest corrected time from the last reload, or NaN when no kept row had a positive total
	 * time or the handicap system matched none of ToT, ToD and PL.
	 */
	private float minHandicapTime;
	/**
	 * Index into route of the mark on show; viewMark sets it to -1 when asked for an index outside
	 * the route, which hides the panel.
	 */
	private int currentMark = 0;
	private javax.swing.JButton nextButton;
	private javax.swing.JButton prevButton;
	private javax.swing.JPanel navPanel;
	private javax.swing.JPanel prevPanel;
	private javax.swing.JPanel nextPanel;
	private javax.swing.JScrollPane scrollPane;
	private javax.swing.JLabel markLabel;

	public MarkPassedInfoTable(IProgressDataGetter progressGetter, ClientEventRaceData eventRaceData) {
		scrollPane = new javax.swing.JScrollPane();
		this.setBackground(new java.awt.Color(255, 255, 255));
		this.setForeground(new java.awt.Color(255, 255, 255));
		this.setOpaque(false);
		this.setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

		navPanel = new javax.swing.JPanel();
		navPanel.setForeground(new java.awt.Color(255, 255, 255));
		navPanel.setMaximumSize(new java.awt.Dimension(10000, 30));
		navPanel.setMinimumSize(null);
		navPanel.setPreferredSize(null);
		navPanel.setLayout(new java.awt.GridLayout(1, 3));
		prevPanel = new javax.swing.JPanel();
		prevPanel.setForeground(new java.awt.Color(255, 255, 255));
		prevPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		prevButton = new javax.swing.JButton();
		prevButton.setText("<");
		prevButton.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		prevButton.setNextFocusableComponent(scrollPane);
		prevButton.addMouseListener(new java.awt.event.MouseAdapter() {

			@Override
			public final void mouseClicked(java.awt.event.MouseEvent evt) {
				// Navigation is driven from mouse clicks, and the bound checks here and on the
				// next button keep the index inside the route.
				if (currentMark > 0) {
					viewMark(currentMark - 1);
				}
			}
		});
		prevButton.addActionListener(new java.awt.event.ActionListener() {

			public final void actionPerformed(java.awt.event.ActionEvent evt) {
			}
		});
		prevPanel.add(prevButton);
		navPanel.add(prevPanel);

		markLabel = new javax.swing.JLabel();
		markLabel.setFont(new java.awt.Font("Arial", 1, 12));
		markLabel.setForeground(new java.awt.Color(0, 90, 132));
		markLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		markLabel.setText("Start");
		markLabel.setAlignmentX(0.5f);
		navPanel.add(markLabel);

		nextPanel = new javax.swing.JPanel();
		nextPanel.setForeground(new java.awt.Color(255, 255, 255));
		nextPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
		nextButton = new javax.swing.JButton();
		nextButton.setText(">");
		nextButton.setAlignmentX(1.0f);
		nextButton.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		nextButton.setNextFocusableComponent(scrollPane);
		nextButton.addMouseListener(new java.awt.event.MouseAdapter() {

			@Override
			public final void mouseClicked(java.awt.event.MouseEvent evt) {
				if (currentMark < route.size() - 1) {
					viewMark(currentMark + 1);
				}
			}
		});
		nextPanel.add(nextButton);
		navPanel.add(nextPanel);
		this.add(navPanel);

		scrollPane.setBackground(new java.awt.Color(255, 255, 255));
		scrollPane.setBorder(null);
		scrollPane.setForeground(new java.awt.Color(255, 255, 255));
		scrollPane.setHorizontalScrollBarPolicy(31);
		scrollPane.setMinimumSize(null);
		scrollPane.setPreferredSize(null);
		this.add(scrollPane);


		this.raceData = eventRaceData;
		progressDataGetter = progressGetter;
		tableModel = new MarkPassedTableModel();

		// This must run before the JTable is built below, because the table creates its columns
		// from the model's column count when it is constructed; fireTableDataChanged alone would
		// not add columns later.
		if (!raceData.getHandicapSystem().equals("NONE")) {
			columnNames = new String[]{"Pos ", "Name", "Short", "After", "Leg pos", "Leg time", "SOG", "VMG", "Top speed", "Sailed dist", "After HCP", "Leg HCP"};
		}

		final javax.swing.JTable table = new javax.swing.JTable(tableModel);

		table.setBackground(new java.awt.Color(255, 255, 255, 255));
		table.setForeground(new java.awt.Color(0, 90, 132));
		table.setFont(new java.awt.Font("Arial", 0, 10));
		table.setOpaque(false);

		table.getTableHeader().setFont(new java.awt.Font("Arial", 1, 10));
		table.getTableHeader().setForeground(new java.awt.Color(255, 255, 255));
		table.getTableHeader().setBackground(new java.awt.Color(0, 100, 137));
		table.setGridColor(new java.awt.Color(0, 90, 132));
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setResizingAllowed(true);
		table.setIntercellSpacing(new java.awt.Dimension(5, 2));
		table.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0, 90, 132)));

		comparator = new MarkPassedComparator();

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Clicking a header sorts by that column: indexes 0 to 9 go to the comparator, while the
		// two handicap columns and clicks outside any column (index -1) leave the sort setting as
		// it was; the rows are then fetched and sorted again.
		table.getTableHeader().addMouseListener(new java.awt.event.MouseListener() {

			public final void mouseClicked(java.awt.event.MouseEvent ce) {
				TableColumnModel colModel = table.getColumnModel();
				switch (colModel.getColumnIndexAtX(ce.getX())) {
					case 0:
						comparator.changeAndToggle(0);
						break;
					case 1:
						comparator.changeAndToggle(1);
						break;
					case 2:
						comparator.changeAndToggle(2);
						break;
					case 3:
						comparator.changeAndToggle(3);
						break;
					case 4:
						comparator.changeAndToggle(4);
						break;
					case 5:
						comparator.changeAndToggle(5);
						break;
					case 6:
						comparator.changeAndToggle(6);
						break;
					case 7:
						comparator.changeAndToggle(7);
						break;
					case 8:
						comparator.changeAndToggle(8);
						break;
					case 9:
						comparator.changeAndToggle(9);
						break;
					default:
						break;
				}
				reloadRows();
				repaint();
			}

			public final void mousePressed(java.awt.event.MouseEvent me) {
			}

			public final void mouseReleased(java.awt.event.MouseEvent me) {
			}

			public final void mouseEntered(java.awt.event.MouseEvent me) {
			}

			public final void mouseExited(java.awt.event.MouseEvent me) {
			}
		});

		table.setSelectionForeground(new java.awt.Color(0, 90, 132));
		markLabel.setForeground(new java.awt.Color(0, 90, 132));

		TableColumnModel colModel = table.getTableHeader().getColumnModel();
		// Widens the Name column; the others keep the default width.
		colModel.getColumn(1).setPreferredWidth(120);
		scrollPane.setViewportView(table);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
	}

	/**
	 * Only stores the route and sets the label from currentMark; it does not load rows, so
	 * viewMark is what fills the table. With currentMark 0 and a five-mark route, the label reads
	 * "1/5 " followed by the first mark's name.
	 */
	public void setRoute(Vector<ControlPoint> newRoute) {
		route = newRoute;
		markLabel.setText(String.valueOf(currentMark + 1) + "/" + String.valueOf(newRoute.size()) + " " + newRoute.get(currentMark).getName());
	}

	private void reloadRows() {
		markPassInfos = progressDataGetter.getMarkPassInfoList(currentMark);
		firstPassTime = Long.MAX_VALUE;
		minHandicapTime = Float.NaN;
		// Filters the fetched list in place through the iterator, so the rows shown are exactly
		// those left in it.
		for (Iterator<CompetitorMarkPassInfo> it = markPassInfos.iterator(); it.hasNext();) {
			CompetitorMarkPassInfo markPassInfo = it.next();
			Date date = markPassInfo.getPassTime();
			// A competitor with no pass time has not reached this mark and gets no row.
			if (date == null) {
				it.remove();
				continue;
			}
			long now = raceData.mtTimer.currentTimeMillisUTC();
			long delay = raceData.mtTimer.getLiveDelayOffset();
			// Passes stamped after now minus the live delay are dropped because the clock shown
			// runs that far behind; with now 100000 and delay 30000, a pass at 75000 stays and one
			// at 80000 goes.
			if (date.getTime() > now - delay) {
				it.remove();
			} else {
				if (Long.valueOf(date.getTime()) < firstPassTime) {
					firstPassTime = Long.valueOf(date.getTime());
				}
				// Only competitors with a positive total time take part in the minimum corrected
				// time used by the After HCP column.
				if (markPassInfo.getTotalTime() > 0) {
					float ht = Float.NaN;
					// ToT multiplies the total time by the competitor's time factor; for example,
					// 3600000 ms times 0.95 gives 3420000.
					if (raceData.getHandicapSystem().equals("ToT")) {
						ht = markPassInfo.getTotalTime() * markPassInfo.getCompetitor().getHandicapToT();
					}
					// ToD subtracts distance times the competitor's allowance from the total time;
					// the factor 1000.0 * 0.000539956803 equals 0.539956803, the nautical miles in
					// one kilometre.
					if (raceData.getHandicapSystem().equals("ToD")) {
						ht = (float) (markPassInfo.getTotalTime() - (new Double(markPassInfo.getDistFromStart() * markPassInfo.getCompetitor().getHandicapToD() * 1000.0 * 0.000539956803)).floatValue());
					}
					// PL applies both, first scaling the total time by the time factor and then
					// subtracting the distance allowance.
					if (raceData.getHandicapSystem().equals("PL")) {
						ht = (float) (markPassInfo.getTotalTime() * markPassInfo.getCompetitor().getHandicapToT()
								- (new Double(markPassInfo.getDistFromStart() * markPassInfo.getCompetitor().getHandicapToD() * 1000.0 * 0.000539956803)).floatValue());
					}

					// NaN means no minimum has been set yet, so the first value is taken and later
					// ones replace it only when smaller.
					if (Float.isNaN(minHandicapTime) || ht < minHandicapTime) {
						minHandicapTime = ht;
					}
				}
			}
		}

		// Sorting after filtering means the row order follows the comparator's current column and
		// direction.
		Collections.sort(markPassInfos, comparator);

		// Makes the JTable read every cell from the model again.
		tableModel.fireTableDataChanged();
	}

	/**
	 * Shows the mark at pos, or hides this panel and its parent when pos is outside the route; the
	 * panel must already have a parent, because its visibility is set here either way.
	 */
	public void viewMark(int pos) {
		if (pos < 0 || pos >= route.size()) {
			pos = -1;
		}
		currentMark = pos;
		if (pos >= 0) {
			reloadRows();
			markLabel.setText(route.get(pos).getName() + " (" + String.valueOf(pos + 1) + "/" + String.valueOf(route.size()) + ")");
			this.setBackground(java.awt.Color.WHITE);
			this.setForeground(java.awt.Color.WHITE);
			this.setOpaque(false);
			this.setVisible(true);
			this.getParent().setVisible(true);
			// The buttons are disabled at the ends of the route, so at the first mark only next is
			// enabled, and on a one-mark route neither is.
			prevButton.setEnabled(pos > 0);
			nextButton.setEnabled(pos < route.size() - 1);
		} else {
			// Clearing the list makes the model report zero rows while the panel is hidden.
			markPassInfos = null;
			this.setVisible(false);
			this.getParent().setVisible(false);
		}
	}

	/**
	 * Reloads only while a mark is selected and the panel is visible, because rows appear as the
	 * delayed clock moves past their pass times.
	 */
	public void timeChanged(int code, long timeOffset) {
		if (currentMark >= 0 && isVisible()) {
			reloadRows();
		}
	}

	/**
	 * Reads the enclosing panel's fields on each call rather than keeping copies, so it always
	 * shows the result of the latest reloadRows.
	 */
	private final class MarkPassedTableModel extends AbstractTableModel {

		@Override
		public final String getColumnName(int column) {
			return columnNames[column];
		}

		@Override
		public final int getRowCount() {
			if (markPassInfos == null) {
				return 0;
			} else {
				return markPassInfos.size();
			}
		}

		@Override
		public final int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public final Object getValueAt(int row, int column) {
			CompetitorMarkPassInfo mpi = markPassInfos.get(row);
			switch (column) {
				case 0:
					// The position change is left out for the first two marks by passing
					// Integer.MAX_VALUE as the delta, which PositionCell shows as no change.
					return new PositionCell(mpi.getPos(), currentMark == 0 || currentMark == 1 ? Integer.MAX_VALUE : mpi.getDeltaPos());
				case 1:
					return mpi.getCompetitor().getName();
				case 2:
					return mpi.getCompetitor().getInitials();
				case 3:
					// Signed gap to the earliest pass at this mark: a boat passing 65000 ms after
					// the first shows "+1:05", and the first boat shows "+0:00".
					return new TimeCell(mpi.getPassTime().getTime() - firstPassTime, true);
				case 4:
					// At the start mark (index 0) there is no leg yet, so columns 4 to 9 get
					// MAX_VALUE or NaN and show a dash.
					return new PositionCell(currentMark == 0 ? Integer.MAX_VALUE : mpi.getLegPos(), Integer.MAX_VALUE);
				case 5:
					return new TimeCell(currentMark == 0 ? Long.MAX_VALUE : mpi.getLegTime(), false);
				case 6:
					// Speed over ground is the travelled distance divided by the leg time in
					// seconds, times 1.94384449, the knots in one metre per second.
					return new SpeedCell(currentMark == 0 ? Double.NaN : mpi.getTravelledDistance() / (mpi.getLegTime() / 1000) * 1.94384449);
				case 7:
					// VMG and top speed are divided by 1.852, the kilometres per hour in one knot.
					return new SpeedCell(currentMark == 0 ? Double.NaN : mpi.getVMG() / 1.852);
				case 8:
					return new SpeedCell(currentMark == 0 ? Double.NaN : mpi.getMaxSpeed() / 1.852);
				case 9:
					return new DistanceCell(currentMark == 0 ? Double.NaN : mpi.getTravelledDistance());
				// This competitor's corrected time minus the smallest one from reloadRows; adding
				// 0.5 before the cast to long rounds to the nearest millisecond, so the leader on
				// corrected time shows "+0:00", and there is a dash when no minimum exists.
				case 10:
					if (raceData.getHandicapSystem().equals("ToT")) {
						return new TimeCell(Float.isNaN(minHandicapTime) ? Long.MAX_VALUE : (long) (mpi.getTotalTime() * mpi.getCompetitor().getHandicapToT() - minHandicapTime + 0.5), true);
					}
					if (raceData.getHandicapSystem().equals("ToD")) {
						return new TimeCell(Float.isNaN(minHandicapTime) ? Long.MAX_VALUE : (long) (mpi.getTotalTime() - (new Double(mpi.getDistFromStart() * mpi.getCompetitor().getHandicapToD() * 1000.0 * 0.000539956803)).floatValue() - minHandicapTime + 0.5), true);
					}
					if (raceData.getHandicapSystem().equals("PL")) {
						return new TimeCell(Float.isNaN(minHandicapTime) ? Long.MAX_VALUE : (long) (mpi.getTotalTime() * mpi.getCompetitor().getHandicapToT() - (new Double(mpi.getDistFromStart() * mpi.getCompetitor().getHandicapToD() * 1000.0 * 0.000539956803)).floatValue() - minHandicapTime + 0.5), true);
					}
				case 11:
					if (raceData.getHandicapSystem().equals("ToT")) {
						// The handicapped leg time uses the same formulas as the total but with
						// leg time and leg distance, again adding 0.5 to round.
						return new TimeCell(currentMark == 0 ? Long.MAX_VALUE : (long) (mpi.getLegTime() * mpi.getCompetitor().getHandicapToT() + 0.5), false);
					}
					if (raceData.getHandicapSystem().equals("ToD")) {
						// A NaN leg distance gives a dash, since the distance allowance cannot be
						// computed.
						if (Double.isNaN(mpi.getLegDist())) {
							return new TimeCell(Long.MAX_VALUE, false);
						} else {
							return new TimeCell(currentMark == 0 ? Long.MAX_VALUE : (long) (mpi.getLegTime() - (new Double(mpi.getLegDist() * mpi.getCompetitor().getHandicapToD() * 1000.0 * 0.000539956803)).floatValue() + 0.5), false);
						}
					}
					if (raceData.getHandicapSystem().equals("PL")) {
						if (Double.isNaN(mpi.getLegDist())) {
							return new TimeCell(Long.MAX_VALUE, false);
						} else {
							return new TimeCell(currentMark == 0 ? Long.MAX_VALUE : (long) (mpi.getLegTime() * mpi.getCompetitor().getHandicapToT() - (new Double(mpi.getLegDist() * mpi.getCompetitor().getHandicapToD() * 1000.0 * 0.000539956803)).floatValue() + 0.5), false);
						}
					}
				default:
					return null;
			}
		}
	}

	/**
	 * Formats a millisecond span as m:ss below an hour and as h:mm:ss from an hour up, with
	 * Long.MAX_VALUE shown as a dash and an optional leading plus.
	 */
	private static final class TimeCell {
		private final long timeMillis;
		private final boolean signed;

		public TimeCell(long timeMillis, boolean signed) {
			this.timeMillis = timeMillis;
			this.signed = signed;
		}

		@Override
		public final String toString() {
			long time;
			String result;
			if (timeMillis == Long.MAX_VALUE) {
				result = "-";
			} else {
				// Whole seconds, truncated: 3725000 ms gives 3725 s, so 1 hour, 0 tens of minutes,
				// 2 minutes and 05 seconds, which reads "1:02:05".
				time = timeMillis / 1000;
				if (time < 60 * 60) {
					result = String.valueOf(time / 60);
				} else {
					result = time / 3600 + ":" + (time % 3600 / 600) + (time % 600 / 60);
				}
				result = result + ":" + (time % 60 / 10) + (time % 10);
				if (signed) {
					result = "+" + result;
				}
			}
			return result;
		}
	}

	/**
	 * Shows a speed with one decimal, or a dash for NaN.
	 */
	private static final class SpeedCell {
		private final double speed;

		public SpeedCell(double speed) {
			this.speed = speed;
		}

		@Override
		public final String toString() {
			if (Double.isNaN(speed)) {
				return "-";
			} else {
				return decimalFormat.format(speed);
			}
		}
	}

	private static final class DistanceCell {
		private final double distance;

		public DistanceCell(double distance) {
			this.distance = distance;
		}

		/**
		 * Below 9999 it shows whole metres, and from there kilometres with one truncated decimal,
		 * so 9998.7 gives "9998m" and 12345.6 gives "12.3km".
		 */
		@Override
		public final String toString() {
			if (Double.isNaN(distance)) {
				return "-";
			} else if (distance < 9999) {
				return ((long) distance) + "m";
			} else {
				return ((long) (distance / 1000)) + "." + ((long) ((distance % 1000) / 100)) + "km";
			}
		}
	}

	/**
	 * A position with an optional change in brackets: a MAX_VALUE position gives a dash and a
	 * MAX_VALUE delta gives the bare position; otherwise position 3 reads "3 (+2)" with delta 2,
	 * "3 (0)" with 0 and "3 (-1)" with -1.
	 */
	private static final class PositionCell {
		private final int position;
		private final int delta;

		public PositionCell(int position, int delta) {
			this.position = position;
			this.delta = delta;
		}

		@Override
		public final String toString() {
			if (position == Integer.MAX_VALUE) {
				return "-";
			} else if (delta == Integer.MAX_VALUE) {
				return String.valueOf(position);
			} else {
				return position + " (" + (delta <= 0 ? String.valueOf(delta) : "+" + delta) + ")";
			}
		}
	}
}

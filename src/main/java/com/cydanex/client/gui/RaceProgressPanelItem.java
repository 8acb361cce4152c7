/*
 * Draws one control point of the route: a button with the short name, a box below it marking one
 * or two marks, and a horizontal bar whose coloured part shows how much of the way is done. The
 * layout is null, so every component is placed with absolute bounds derived from the width given
 * at construction. Clicking either the name button or the mark box shows that mark in the
 * mark-passing table and then opens the analysis view through the timer panel. The owner later
 * calls setCompletedPart to move the split of the bar.
 */
package com.cydanex.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class RaceProgressPanelItem extends JPanel {

	/**
	 * Mark type values for the constructor; any value other than ONE_MARK is treated as two marks.
	 */
	public final static int ONE_MARK = 0;
	public final static int TWO_MARKS = 1;

	/**
	 * Width in pixels used to centre the button and box and to scale the bar; it is fixed at
	 * construction.
	 */
	private int width;

	private JLabel completedLabel;
	private JLabel remainingLabel;

	private JLabel cpLabel = new JLabel();

	private final MarkPassedInfoTable infoTable;
	private final int markIndex;

	private final TimerPanel timerPanel;

	public RaceProgressPanelItem(final String label, final int markType,
			int width, final float completedPart, final int index,
			IProgressDataGetter dataGetter,
			final MarkPassedInfoTable markInfoTable,
			final TimerPanel timerPanel) {

		setMaximumSize(new Dimension(400, 44));
		setMinimumSize(new Dimension(15, 44));
		setPreferredSize(new Dimension(30, 44));
		setLayout(null);

		cpLabel.setFont(new java.awt.Font("Arial", 0, 10));
		cpLabel.setForeground(new Color(255, 0, 0));
		cpLabel.setText("Cp");
		cpLabel.setMaximumSize(new Dimension(15, 15));
		cpLabel.setMinimumSize(new Dimension(15, 15));
		cpLabel.setPreferredSize(new Dimension(15, 15));

		add(cpLabel);
		cpLabel.setBounds(0, 0, 15, 15);

		this.markIndex = index;
		infoTable = markInfoTable;
		this.timerPanel = timerPanel;

		this.width = width;
		JButton markLabel;
		markLabel = new JButton(label);
		markLabel.setFont(new java.awt.Font("Arial", 0, 10));
		markLabel.setForeground(Color.WHITE);
		markLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// Centres the 15-pixel button, so a width of 56 gives x = (56 - 15) / 2 = 20.
		markLabel.setBounds(((width - 15) / 2), 0, 15, 15);
		markLabel.setBorder(new EmptyBorder(0, 0, 0, 0));

		// The action listener fires on any button activation, including the keyboard when the
		// button has focus.
		markLabel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				infoTable.viewMark(markIndex);
				timerPanel.openAnalysis();
			}
		});
		add(markLabel);

		JButton markBox;
		remove(cpLabel);
		markBox = new JButton();
		markBox.setMinimumSize(new Dimension(15, 29));
		markBox.setPreferredSize(new Dimension(15, 29));
		markBox.setMaximumSize(new Dimension(15, 29));
		markBox.setHorizontalAlignment(SwingConstants.CENTER);
		// The component name is the only property that differs between the two mark types here.
		if (markType == ONE_MARK) {
			markBox.setName("onecp");
		} else {
			markBox.setName("twocp");
		}
		// The box sits below the 15-pixel button, spanning y 17 to 46, and the bar at y 26 crosses
		// it.
		markBox.setBounds(((width - 15) / 2), 17, 15, 29);
		markBox.setToolTipText("Click to see sailmark results");

		markBox.addMouseListener(new MarkClickListener(index));

		add(markBox);

		/* completed part of the way to the next control point */
		int completedX = Math.round(Float.valueOf(Float.valueOf(width)
				.floatValue() * completedPart));

		// completedX is the coloured width: a width of 56 and a completedPart of 0.7 give 39.2,
		// rounded to 39.
		completedLabel = new JLabel();
		completedLabel.setBounds(0, 26, completedX, 11);
		completedLabel.setBackground(new Color(0, 159, 195));
		completedLabel.setOpaque(true);
		add(completedLabel);

		/* path left to next control point */
		remainingLabel = new JLabel();
		// The grey part starts where the coloured part ends and is given the full width, so it
		// reaches the right edge whatever the split.
		remainingLabel.setBounds(completedX, 26, width, 11);
		remainingLabel.setBackground(new Color(200, 200, 200));
		remainingLabel.setOpaque(true);
		add(remainingLabel);

	}

	/**
	 * Recomputes the same two bounds as the constructor. A value of 0 gives an all-grey bar, and 1
	 * an all-coloured one.
	 */
	public void setCompletedPart(final float completedPart) {
		int completedX = Math.round(Float.valueOf(Float.valueOf(width)
				.floatValue() * completedPart));
		completedLabel.setBounds(0, 26, completedX, 11);
		remainingLabel.setBounds(completedX, 26, width, 11);
	}

	/**
	 * Holds its own copy of the index, equal to the outer markIndex, so the mouse path and the
	 * button path show the same mark.
	 */
	private final class MarkClickListener implements MouseListener {
		/** The mark index. */
		private final int markIndex;

		/**
		 * Create a new mouse listener.
		 * 
		 * @param index
		 *            The mark index.
		 */
		public MarkClickListener(final int index) {
			markIndex = index;
		}

		/**
		 * Mouse clicked method -- shows the mark and opens the analysis.
		 * 
		 * @param e
		 *            The mouse button pressed.
		 */
		public final void mouseClicked(final MouseEvent e) {
			// Uses the same two steps, in the same order, as the name button: it selects the mark
			// in the table first, then opens the analysis.
			infoTable.viewMark(markIndex);
			timerPanel.openAnalysis();
		}

		/**
		 * Empty method - do nothing.
		 * 
		 * @param e
		 *            The mouse event.
		 */
		public final void mousePressed(final MouseEvent e) {
			return;
		}

		/**
		 * Empty method - do nothing.
		 * 
		 * @param e
		 *            The mouse event.
		 */
		public final void mouseReleased(final MouseEvent e) {
			return;
		}

		/**
		 * Empty method - do nothing.
		 * 
		 * @param e
		 *            The mouse event.
		 */
		public final void mouseEntered(final MouseEvent e) {
			return;
		}

		/**
		 * Empty method - do nothing.
		 * 
		 * @param e
		 *            The mouse event.
		 */
		public final void mouseExited(final MouseEvent e) {
			return;
		}
	}
}

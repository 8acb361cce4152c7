package com.cydanex.client.gui;

import com.cydanex.client.data.EventClass;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Leaderboard item with the results of the classes: a header and a table for each class, one
 * under the other, scrolled when the leaderboard is lower than they are.
 */
public class ResultPanel extends JPanel implements ITimeUpdateListener {

	/**
	 * The scroll view holding every header and table; its preferred height is what getInnerHeight
	 * reports.
	 */
	private final JPanel classesPanel;
	/**
	 * Kept in the order the classes came in, only to pass time updates on.
	 */
	private final List<ResultTablePanel> tables = new LinkedList<ResultTablePanel>();

	public ResultPanel(Collection<EventClass> classes) {
		super(new BorderLayout());
		setOpaque(false);

		classesPanel = new JPanel();
		classesPanel.setLayout(new BoxLayout(classesPanel, BoxLayout.Y_AXIS));
		classesPanel.setOpaque(false);
		for (EventClass ec : classes) {
			ResultTablePanel table = new ResultTablePanel(ec.getResultList());
			MTResultPanelClassHeader header = new MTResultPanelClassHeader(ec.getName(), table);
			// BoxLayout along Y lines children up by their alignmentX, so header and table both
			// take LEFT to share one left edge; differing values would shift one against the
			// other.
			header.setAlignmentX(JComponent.LEFT_ALIGNMENT);
			table.setAlignmentX(JComponent.LEFT_ALIGNMENT);
			classesPanel.add(header);
			classesPanel.add(table);
			tables.add(table);
		}

		// the class headers are wider than the tables: only rows scroll
		JScrollPane scrollPane = new JScrollPane(classesPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// With no border and nothing opaque down to the viewport, the leaderboard's own background
		// shows behind the rows.
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * Height of all headers and tables unscrolled.
	 */
	public int getInnerHeight() {
		// The preferred height, not the visible one, so it can exceed the leaderboard's height
		// when rows scroll.
		return classesPanel.getPreferredSize().height;
	}

	public void timeChanged(int timemode, long timevalms) {
		for (ResultTablePanel table : tables) {
			table.timeChanged(timemode, timevalms);
		}
	}
}

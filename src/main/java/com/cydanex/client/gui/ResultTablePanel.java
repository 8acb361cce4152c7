package com.cydanex.client.gui;

import com.cydanex.client.data.IResultList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * The table of one result list: its columns set up by their column data, a click on a header puts
 * that column first in the sort order (or flips it) and sorts the rows. Repaints its rows on each
 * time update.
 */
public class ResultTablePanel extends JPanel implements ITimeUpdateListener {

	/**
	 * The result list's comparator, whose column order the header clicks change.
	 */
	private final TableRowComparator comparator;
	private final ResultTableModel tableModel;
	private final AltRowColorTable table;

	/**
	 * The list's comparator must be the TableRowComparator of its columns.
	 */
	public ResultTablePanel(final IResultList resultList) {
		super(new BorderLayout());
		// Throws ClassCastException when the list carries any other comparator.
		this.comparator = (TableRowComparator) resultList.getComparator();
		setOpaque(false);

		tableModel = new ResultTableModel(resultList, resultList.getColumnData());
		table = new AltRowColorTable();
		table.setModel(tableModel);
		table.setFont(new java.awt.Font("Arial", 0, 11));
		table.setForeground(new Color(0, 90, 132));
		table.setOpaque(false);
		table.setShowGrid(false);
		table.setFocusable(false);
		table.setRowSelectionAllowed(false);
		// Right after setModel the column model is built from the model in model order, so view
		// column i is model column i here.
		for (int i = 0; i < tableModel.getColumnCount(); i++) {
			tableModel.getColumnData(i).updateColumnModel(table.getColumnModel().getColumn(i));
		}

		final JTableHeader header = table.getTableHeader();
		header.setFont(new java.awt.Font("Arial", 1, 10));
		// With reordering and resizing off, the columns keep the widths and order their column
		// data gave them.
		header.setReorderingAllowed(false);
		header.setResizingAllowed(false);
		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// columnAtPoint gives -1 to the right of the last column, and converting -1 keeps
				// it -1, so such clicks do nothing.
				int column = table.convertColumnIndexToModel(header.columnAtPoint(e.getPoint()));
				// Only when the comparator reports a change is the list sorted in place and every
				// row redrawn.
				if (column >= 0 && comparator.toggleOrToFront(tableModel.getColumnData(column))) {
					Collections.sort(resultList.getResults(), comparator);
					tableModel.fireTableDataChanged();
				}
			}
		});

		// The table is not inside a JScrollPane, which would place the header itself, so the
		// header is added here.
		add(header, BorderLayout.NORTH);
		add(table, BorderLayout.CENTER);
	}

	public int getTableFontSize() {
		return table.getFont().getSize();
	}

	/**
	 * Header and table go together; revalidate lets the class list close up the space.
	 */
	public void hideTable() {
		table.getTableHeader().setVisible(false);
		table.setVisible(false);
		revalidate();
	}

	public void showTable() {
		table.getTableHeader().setVisible(true);
		table.setVisible(true);
		revalidate();
	}

	/**
	 * Shown values can depend on the time, so all rows are redrawn; rows are not re-sorted here.
	 */
	public void timeChanged(int timemode, long timevalms) {
		tableModel.fireTableDataChanged();
	}
}

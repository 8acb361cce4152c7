/*
 * Lists the competitors of all classes in one table. timeChanged rebuilds the row vector from each
 * class's result list and fires a data change. The inner model then reads those rows, formats
 * speeds in knots through speed(), and hands the gap column to a ColumnCompetitorBoatAfter. The
 * table stays empty until the first time update.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.EventClass;
import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;

import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Overall statistics view using the same styling as the mark table, with a fixed set of eight
 * columns and a row for each result item of each class, in the result lists' order.
 */
public class OverallStatsTable extends JPanel implements ITimeUpdateListener {

    private final JTable table;
    private JScrollPane scrollPane;
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.0");
    private static final String[] columnNames = {"Pos ","Name","Short","After","SOG","VMG","Top speed","Sailed dist"};
    private final OverallStatsTableModel tableModel;
    private final ClientEventRaceData raceData;
    private final ColumnCompetitorBoatAfter afterColumn = new ColumnCompetitorBoatAfter();
    /**
     * Replaced as a whole by timeChanged rather than edited, and starts empty so the table shows
     * no rows before the first update.
     */
    private Vector<ResultItemBoatCompetitor> rows = new Vector<ResultItemBoatCompetitor>();

    public OverallStatsTable(ClientEventRaceData raceData) {
        this.raceData = raceData;
        this.scrollPane = new JScrollPane();
        this.scrollPane.setBackground(new java.awt.Color(255, 255, 255));
        this.scrollPane.setBorder(null);
        this.scrollPane.setForeground(new java.awt.Color(255, 255, 255));
        this.scrollPane.setHorizontalScrollBarPolicy(31);
        this.scrollPane.setMinimumSize(null);
        this.scrollPane.setPreferredSize(null);
        // The scroll pane goes into the panel's default FlowLayout, so it gets its preferred size.
        this.add(this.scrollPane);

        tableModel = new OverallStatsTableModel();

        table = new javax.swing.JTable(tableModel);

        table.setBackground(new java.awt.Color(255, 255, 255,255));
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

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        table.setSelectionForeground(new java.awt.Color(0, 90, 132));

        TableColumnModel colModel = table.getTableHeader().getColumnModel();
        colModel.getColumn(1).setPreferredWidth(120);
        scrollPane.setViewportView(table);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
    }

    private final class OverallStatsTableModel extends AbstractTableModel {

        @Override
        public final String getColumnName(final int columnIndex) {
            return OverallStatsTable.columnNames[columnIndex];
        }

        @Override
        public final int getRowCount() {
            return rows.size();
        }

        @Override
        public final int getColumnCount() {
            return OverallStatsTable.columnNames.length;
        }

        @Override
        public final Object getValueAt(final int rowIndex, final int columnIndex) {
            ResultItemBoatCompetitor item = rows.get(rowIndex);
            switch (columnIndex) {
                case 0:
                    return item.getStandingNo();
                case 1:
                    return item.getCompetitor().getName();
                case 2:
                    return item.getCompetitor().getInitials();
                case 3:
                    return afterColumn.getValue(item);
                case 4:
                    // km/h to knots
                    return speed(item.getSpeedInKmPerHour() / 1.852);
                case 5:
                    return speed(item.getVmgInKmh() / 1.852);
                case 6:
                    // Top speed is the largest per-leg maximum over legs 1 up to one less than the
                    // number of passed marks, starting from 0, so an item with no passed marks, or
                    // only one, shows 0.0.
                    double topSpeed = 0;
                    if (item.getMarksPassed() != null) {
                        for (int leg = 1; leg < item.getMarksPassed().size(); leg++) {
                            topSpeed = Math.max(topSpeed, item.getMaxSpeed(leg));
                        }
                    }
                    return speed(topSpeed / 1.852);
                default:
                    // Column 7 is the distance from start, truncated to whole metres, or a dash
                    // when it is NaN.
                    return Double.isNaN(item.getDistFromStart()) ? "-" : ((long) item.getDistFromStart()) + "m";
            }
        }
    }

    /**
     * Expects knots already converted by the caller, and shows NaN as a dash.
     */
    private static String speed(double knots) {
        return Double.isNaN(knots) ? "-" : decimalFormat.format(knots);
    }

    public void timeChanged(int code, long timeOffset) {
        Vector<ResultItemBoatCompetitor> newRows = new Vector<ResultItemBoatCompetitor>();
        // Each result item is cast to ResultItemBoatCompetitor, so a list holding another kind
        // throws ClassCastException; rows come class by class in the map's iteration order, each
        // in its result list's order.
        for (EventClass ec : raceData.eventClassesMap.values()) {
            for (IResultItem ri : ec.getResultList().getResults()) {
                newRows.add((ResultItemBoatCompetitor) ri);
            }
        }
        // Swapping in the finished vector means the model never reads a list that is still being
        // filled.
        rows = newRows;
        tableModel.fireTableDataChanged();
    }
}

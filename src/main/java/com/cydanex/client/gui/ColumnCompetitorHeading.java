/*
 * A fixed-width, centred table column that shows a boat competitor's heading as a whole number, or
 * a finish or unknown marker, and cannot be sorted. Every item passed to getValue must be a
 * ResultItemBoatCompetitor, or the cast throws.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnCompetitorHeading extends IColumnData {

	private static final DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
	/**
	 * The "0" pattern rounds to whole numbers, so 87.6 becomes "88". The symbols come from the
	 * default locale and are shared by all instances.
	 */
	private static final DecimalFormat format = new DecimalFormat( "0", formatSymbols );

	private final String headerText;
	private int width;
	
	public void setWidth( int w ) {
		width = w;
	}
	
	public ColumnCompetitorHeading() {
		headerText = "heading";
		width = 20;
	}

	public ColumnCompetitorHeading( String header, int w ) {
		headerText = header;
		width = w;
	}

	public Object getHeader() {
		return headerText;
	}

	/**
	 * Formatted heading followed by the unicode infinity symbol,
	 * "Fin" once finished, "-" when the heading is unknown.
	 */
	public Object getValue(IResultItem item) {
		ResultItemBoatCompetitor bc = (ResultItemBoatCompetitor) item;
		bc.getSpeedInKmPerHour();
		// The finish check comes first, so a finished boat shows "Fin" even when a heading is
		// known. A NaN heading means the heading is unknown.
		if( bc.getFinishTime() != null)
			return "Fin";
		else if (Double.isNaN(bc.getHeading()))
			return "-";
		else return format.format( bc.getHeading() ) + '\u221e';
	}

	public void updateColumnModel(TableColumn col) {
		col.setHeaderValue( getHeader() );
		col.setMaxWidth( width );
		col.setMinWidth( width );
		col.setPreferredWidth( width );
		// A new renderer centres the cell text, which matches getHorizontalAlignment.
		DefaultTableCellRenderer rend = new DefaultTableCellRenderer();
		rend.setHorizontalAlignment( SwingConstants.CENTER );
		col.setCellRenderer( rend );
	}

	public boolean canSort() {
		return false;
	}

	public int getHorizontalAlignment() {
		return SwingConstants.CENTER;
	}
}

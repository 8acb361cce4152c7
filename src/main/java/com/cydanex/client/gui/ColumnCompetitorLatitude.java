/*
 * A fixed-width, left-aligned column that shows a boat competitor's latitude, the Y of its current
 * GPS geo point, to four decimals with a '.' separator in every locale. Items must be
 * ResultItemBoatCompetitor with a current position, or getValue throws.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnCompetitorLatitude extends IColumnData {

	private static final DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
	static {
		// Runs once when the class loads, before any instance creates its format, so every format
		// gets '.' as its decimal separator.
		formatSymbols.setDecimalSeparator( '.' );
	}
	private DecimalFormat format = new DecimalFormat( "0.0000", formatSymbols );
	private final String headerText;
	private int width;
	
	public void setWidth( int w ) {
		width = w;
	}

	public ColumnCompetitorLatitude() {
		headerText = "lat";
		width = 30;
	}
	public ColumnCompetitorLatitude( String header, int w ) {
		headerText = header;
		width = w;
	}

	public Object getHeader() {
		return headerText;
	}

	public Object getValue(IResultItem item) {
		ResultItemBoatCompetitor bc = (ResultItemBoatCompetitor) item;
		// Y is taken as the latitude; 52.37451 formats as "52.3745".
		Double d = bc.getCompetitor().getCurrentGPS().geo.getY();
		return format.format( d );
	}

	public void updateColumnModel(TableColumn col) {
		col.setHeaderValue( getHeader() );
		col.setMaxWidth( width );
		col.setMinWidth( width );
		col.setPreferredWidth( width );
		DefaultTableCellRenderer rend = new DefaultTableCellRenderer();
		rend.setHorizontalAlignment( SwingConstants.LEFT );
		col.setCellRenderer( rend );
	}

	public int getHorizontalAlignment() {
		return SwingConstants.LEFT;
	}
}

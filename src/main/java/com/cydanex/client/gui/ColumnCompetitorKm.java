/*
 * A sortable fixed-width column that shows a competitor's position offset in whole thousands, or
 * "0" when no position can be read. Sorting uses the raw offset from
 * ColumnCompetitorOffset.getOffset, so rows that show the same number still keep their finer
 * order.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.IResultItem;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Column print kilometer based on offset from IResultItem
 *
 */
public class ColumnCompetitorKm extends IColumnData {
	private String headerText = "km.";
	private int width = 40;
	
	public ColumnCompetitorKm( String header, int w ) {
		headerText = header;
		width = w;
	}

	public Object getHeader() {
		return headerText;
	}

	public void setWidth( int w ) {
		width = w;
	}

	public Object getValue(IResultItem item) {
		Competitor competitor;
		competitor = item.getCompetitor();
	
		

		String offset = null;
		try {
			// The offset is rounded to tens, then integer division by 100 truncates it: 12345
			// becomes 1235 and then "12", and 1999 becomes 200 and then "2". A null competitor or
			// position throws, and the catch turns that into "0".
			offset = String.valueOf( Math.round( competitor.getCurrentGPS().offset / 10.0 ) / 100 );
		} catch( Exception ex) {
			// no usable position, shown as "0"
		}
		if( offset != null) {
			return offset;
		} else return "0";
	}

	public void updateColumnModel(TableColumn col) {
		col.setHeaderValue( getHeader() );
		col.setMaxWidth( width );
		col.setMinWidth( width );
		col.setPreferredWidth( width );
	}

	public boolean canSort() {
		return true;
	}

	public int compare( IResultItem o1, IResultItem o2 ) {
		double f1 = ColumnCompetitorOffset.getOffset( o1 );
		double f2 = ColumnCompetitorOffset.getOffset( o2 );
		return TableRowComparator.compareDoubles( f1, f2, getSortAscending() );
	}

	public int getHorizontalAlignment() {
		return SwingConstants.LEFT;
	}
}

/*
 * A sortable column that shows each competitor's name at a fixed width, 75 pixels unless another
 * width is given. Sorting compares names without regard to case through the static getName helper,
 * which allows for a missing competitor.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.IResultItem;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Column class printing Competitor name
 *
 */
public class ColumnCompetitorName extends IColumnData {
	
	private String headerText = "name";
	private int width = 75;
	
	public ColumnCompetitorName() {
	}
	
	public void setWidth( int w ) {
		width = w;
	}

	
	public ColumnCompetitorName( String header, int w ) {
		headerText = header;
		width = w;
	}

	
	public ColumnCompetitorName( String header ) {
		headerText = header;
	}
	
	
	public Object getHeader() {
		return headerText;
	}

	public Object getValue(IResultItem item) {
		Competitor competitor = item.getCompetitor();
		// Unlike getName, this assumes the competitor is non-null.
		return competitor.getName();
	}

	public void updateColumnModel( TableColumn col ) {
		col.setHeaderValue( getHeader() );
		col.setMaxWidth( width );
		col.setMinWidth( width );
		col.setPreferredWidth( width );
	}

	public boolean canSort() {
		return true;
	}
	
	protected static String getName( IResultItem item ) {
		Competitor competitor;
		
		competitor = item.getCompetitor();
		if (competitor == null)
			return null;
		return competitor.getName();
	}
	
	public int compare( IResultItem o1, IResultItem o2 ) {
		String s1 = getName( o1 );
		String s2 = getName( o2 );
		
		// Null names go last in either direction. When getSortAscending is true the order is
		// reversed, s2 against s1, so "Bo" comes before "Al".
		if (s1 == null && s2 == null)
			return 0;
		else if (s2 == null)
			return -1;
		else if (s1 == null)
			return 1;
		else if (getSortAscending()) {
			return s2.compareToIgnoreCase( s1 );
		} else
			return s1.compareToIgnoreCase( s2 );
	}

	public int getHorizontalAlignment() {
		return SwingConstants.LEFT;
	}
}

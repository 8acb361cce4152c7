/*
 * A table column that shows each competitor's description, or "-" when it is null, and sorts rows
 * by description without regard to case. The width is used as the minimum, maximum and preferred
 * width, so the column cannot be resized.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.IResultItem;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Print Description for competitor
 *
 */
public class ColumnCompetitorDescription extends IColumnData {
	
	private String headerText = "desc";
	private int width = 75;
	
	public ColumnCompetitorDescription() {
	}
	
	public void setWidth( int w ) {
		width = w;
	}

	
	public ColumnCompetitorDescription( String header, int w ) {
		headerText = header;
		width = w;
	}

	
	public ColumnCompetitorDescription( String header ) {
		headerText = header;
	}
	
	
	public Object getHeader() {
		return headerText;
	}

	public Object getValue(IResultItem item) {
		Competitor competitor = item.getCompetitor();
		// A missing description shows as "-", but item.getCompetitor() must be non-null here or
		// this throws.
		if (competitor.getDescription() == null) {
			return "-";
		} else return competitor.getDescription();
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
	
	/**
	 * Returns null when the item has no competitor, so compare can sort such rows apart from the
	 * rest.
	 */
	protected static String getDescription( IResultItem item ) {
		Competitor competitor;
		
		competitor = item.getCompetitor();
		if (competitor == null)
			return null;
		return competitor.getDescription();
	}
	
	public int compare( IResultItem o1, IResultItem o2 ) {
		String s1 = getDescription( o1 );
		String s2 = getDescription( o2 );
		
		// Rows with a null description go after all others in both directions. When
		// getSortAscending is true the text order is reversed, s2 against s1, so "b" comes before
		// "a".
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

/*
 * A fixed-width column, 43 pixels unless another width is given, that shows each competitor's
 * initials left-aligned. The width is used as the minimum, maximum and preferred width.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.IResultItem;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Column class with print Competitor initials
 *
 */
public class ColumnCompetitorIni extends IColumnData {
	private final String headerText;
	private int width;
	
	public void setWidth( int w ) {
		width = w;
	}

	public ColumnCompetitorIni( String header ) {
		headerText = header;
		width = 43;
	}
	public ColumnCompetitorIni( String header, int w ) {
		headerText = header;
		width = w;
	}

	public Object getHeader() {
		// Returns a new String copy of the header on each call.
		return new String( headerText );
	}

	public Object getValue(IResultItem item) {
		// The item must carry a non-null competitor, or this throws.
		Competitor competitor = item.getCompetitor();
		return competitor.getInitials();
	}

	
	public void updateColumnModel(TableColumn col) {
		col.setHeaderValue( getHeader() );
		col.setMaxWidth( width );
		col.setMinWidth( width );
		col.setPreferredWidth( width );
	}

	public int getHorizontalAlignment() {
		return SwingConstants.LEFT;
	}
}

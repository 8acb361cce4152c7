/*
 * A fixed-width column, 25 pixels unless another width is given, that shows each competitor's
 * nationality left-aligned, under the header "nat." by default.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.IResultItem;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Print nationality for competitor
 *
 */
public class ColumnCompetitorNationality extends IColumnData {

	private String headerText = "nat.";
	private int width = 25;

	public ColumnCompetitorNationality() {
	}

	public ColumnCompetitorNationality( String header ) {
		headerText = header;
	}

	public ColumnCompetitorNationality( String header, int w ) {
		headerText = header;
		width = w;
	}

	public void setWidth( int w ) {
		width = w;
	}

	public Object getHeader() {
		// Returns a new String copy of the header on each call.
		return new String( headerText );
	}

	public Object getValue(IResultItem item) {
		// A null competitor throws here; a null nationality is returned as it is.
		Competitor competitor = item.getCompetitor();
		return competitor.getNationality();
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

/*
 * A sortable, centred column that shows how far a competitor has got, as its position offset in
 * meters, kilometres or nautical miles. Once the competitor has finished it shows the elapsed race
 * time as h:mm:ss instead. A competitor counts as finished when its finish time is non-zero and
 * earlier than the sample time of its current GPS position, and getValue and compare apply the
 * same test. compare orders rows by elapsed time only when both are finished, and otherwise by raw
 * offset. ColumnCompetitorKm also uses getOffset.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.IResultItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnCompetitorOffset extends IColumnData {
	
	private int width = 35;
	private String unit = "km";
	private DecimalFormatSymbols formatSymbols;
	private DecimalFormat format;
	/**
	 * This shared static SimpleDateFormat uses UTC when formatting the elapsed
	 * time.
	 */
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
	static {
		// Formatting in UTC keeps Date(elapsed) from being shifted by the local zone, so only the
		// minutes and seconds of the span appear.
		timeFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
	}
	
	public void setWidth( int w ) {
		width = w;
	}

	public enum OffsetIn {
		meters,
		km,
		nm
	}
	/**
	 * Selects how the raw offset, which is in meters, is scaled for display.
	 */
	private OffsetIn offsetIn = OffsetIn.meters;
	
	public ColumnCompetitorOffset( OffsetIn pos, String pattern ) {
		offsetIn = pos;
		formatSymbols = new DecimalFormatSymbols();
		formatSymbols.setDecimalSeparator( '.' );
		if( pattern != null ) {
			format = new DecimalFormat( pattern, formatSymbols );
		} else {
			// Without a pattern, meters show as whole numbers and km or nm with two decimals.
			if( offsetIn == OffsetIn.meters )
				format = new DecimalFormat( "0", formatSymbols );
			else
				format = new DecimalFormat( "0.00", formatSymbols );
		}
	}
	
	public ColumnCompetitorOffset( OffsetIn pos, String pattern, String unit, int w ) {
		offsetIn = pos;
		this.unit = unit;
		width = w;
		formatSymbols = new DecimalFormatSymbols();
		formatSymbols.setDecimalSeparator( '.' );
		if( pattern != null ) {
			format = new DecimalFormat( pattern, formatSymbols );
		} else {
			if( offsetIn == OffsetIn.meters )
				format = new DecimalFormat( "0", formatSymbols );
			else
				format = new DecimalFormat( "0.00", formatSymbols );
		}
	}
	
	public Object getHeader() {
		// The first constructor leaves unit as "km", so the offsetIn switch below is reached only
		// when a null unit is passed to the second constructor.
		if( unit != null )
			return unit;
		switch( offsetIn ) {
		case meters:
			return new String( "m" );
		case km:
			return new String( "km" );
		case nm:
			return new String( "nm" );
		}
		return new String( "m" );
	}

	public Object getValue(IResultItem item) {
		
	
		if (item.getCompetitor().getFinishTime() != 0 && item.getCompetitor().getCurrentGPS() != null && item.getCompetitor().getFinishTime() < item.getCompetitor().getCurrentGPS().sampletime.getTime())
			{
			// Hours come from integer division and minutes:seconds from the UTC format: 3,725,000
			// ms gives "1" and "02:05", shown as "1:02:05". Spans past 24 hours still show the
			// full number of hours.
			long temp = item.getCompetitor().getFinishTime() - item.getCompetitor().getStartTime();
			String returnVal = String.valueOf(temp/3600000);
			return returnVal + ":" + ColumnCompetitorOffset.timeFormat.format(new Date(temp));
			}	
		else {
			if (item.getCompetitor().getCurrentGPS() != null)
			{
				// With the default patterns, 3704 m shows as "3704" in meters, "3.70" in km and
				// "2.00" in nm.
				double km = item.getCompetitor().getCurrentGPS().offset;
				// km and nm are scaled from meters.
				if( offsetIn == OffsetIn.km )
					km *= 0.001d;
				else if( offsetIn == OffsetIn.nm )
					km /= 1852d;
			
				return format.format( km );
			}
			else return new String("-");
		}
	}

	public void updateColumnModel(TableColumn col) {
		col.setHeaderValue( getHeader() );
		col.setMaxWidth( width );
		col.setMinWidth( width );
		col.setPreferredWidth( width );
		DefaultTableCellRenderer rend = new DefaultTableCellRenderer();
		rend.setHorizontalAlignment( SwingConstants.CENTER );
		col.setCellRenderer( rend );
	}

	public boolean canSort() {
		return true;
	}
	
	/**
	 * Returns NaN when the competitor or its position is missing, and otherwise the offset in
	 * meters, unscaled.
	 */
	protected static double getOffset( IResultItem item ) {
		Competitor competitor;
		
		competitor = item.getCompetitor();
		if (competitor == null)
			return Double.NaN;
		
		GPSPos pos = competitor.getCurrentGPS();
		if (pos == null)
			return Double.NaN;
		else return pos.offset;
	}

	public int compare( IResultItem item1, IResultItem item2 ) {
		
		// Zero marks an unfinished row; a finish time equal to the start time also gives zero and
		// is treated as unfinished.
		long item1FT = 0, item2FT = 0;
		if (item1.getCompetitor().getFinishTime() != 0 && item1.getCompetitor().getCurrentGPS() != null && item1.getCompetitor().getFinishTime() < item1.getCompetitor().getCurrentGPS().sampletime.getTime())
			item1FT = item1.getCompetitor().getFinishTime() - item1.getCompetitor().getStartTime();
		
		if (item2.getCompetitor().getFinishTime() != 0 && item2.getCompetitor().getCurrentGPS() != null && item2.getCompetitor().getFinishTime() < item2.getCompetitor().getCurrentGPS().sampletime.getTime())
			item2FT =  item2.getCompetitor().getFinishTime() - item2.getCompetitor().getStartTime();
		
		// If either row is unfinished, both are ordered by raw offset, so a finished row is ranked
		// by its offset against an unfinished one. When both are finished, their elapsed times are
		// compared with the sort flag negated.
		if (item2FT == 0 || item1FT == 0) {
			if (TableRowComparator.compareDoubles( getOffset(item1), getOffset( item2 ), getSortAscending() ) != 0)
				return TableRowComparator.compareDoubles( getOffset(item1), getOffset( item2 ), getSortAscending() );
			return 0;
			}
		
		else return TableRowComparator.compareLongs(item1FT,item2FT, !getSortAscending());

	}

	public int getHorizontalAlignment() {
		return SwingConstants.CENTER;
	}
}

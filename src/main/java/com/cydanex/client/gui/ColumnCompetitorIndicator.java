/*
 * A fixed-width column that draws a rotated arrow image whose tilt shows how a competitor's
 * current speed differs from its average, and compares rows by one chosen speed average. getValue
 * passes the item itself through to the cell renderer. As a side effect it records in the shared
 * finished field whether the competitor's finish time lies before its latest GPS sample. The
 * renderer built in updateColumnModel keeps the item, reads that field when painting, and skips
 * the arrow while it is set.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.IResultItem;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnCompetitorIndicator extends IColumnData {
	
	private String unit = "km/h";
	private int width = 30;
	/**
	 * Index into GPSPos.speedAvg that getSpeed reads for compare; it must lie within that array's
	 * bounds.
	 */
	private final int speedIndex;
	public enum SpeedIn {
		KmH,
		Knots,
		MinKm
	}
	
	public void setWidth( int w ) {
		width = w;
	}
	private static DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();

	static {
		formatSymbols.setDecimalSeparator( '.' );
		new DecimalFormat( "0.0", formatSymbols );
	}
	/**
	 * Constructor
	 * @param header	Column header
	 * @param w			Column width
	 * @param avgTime	Index into the speed averages used for sorting
	 */
	public ColumnCompetitorIndicator( String header, int w, int avgTime ) {
		unit = header;
		width = w;
		speedIndex = avgTime;
	}
	
	public Object getHeader() {
		return unit;
	}

	/**
	 * Shared by all cells of this column: it holds the result for whichever item getValue saw
	 * last, and the renderer's paintComponent reads it.
	 */
	private boolean finished = false;
	public Object getValue(IResultItem item) {
		finished = false;		
		// Finished means a non-zero finish time that is earlier than the current position's sample
		// time in milliseconds. A null competitor throws here.
		if (item.getCompetitor().getFinishTime() != 0 && item.getCompetitor().getCurrentGPS() != null && item.getCompetitor().getFinishTime() < item.getCompetitor().getCurrentGPS().sampletime.getTime())
			finished = true;
		return item;
	}

	public void updateColumnModel(TableColumn col) {
		col.setHeaderValue( getHeader() );
		col.setMinWidth( width );
		col.setMaxWidth(width);
		col.setPreferredWidth( width );
		DefaultTableCellRenderer rend = new DefaultTableCellRenderer() {
			private ImageIcon icon;
			private String str;
			private IResultItem item;
			
			// Replaces the label's own painting entirely: the background is filled by hand, then
			// the arrow and any string are drawn.
			protected final void paintComponent( Graphics g1 ) {
				Graphics2D g = (Graphics2D) g1;
				
				g.setColor( getBackground() );
				g.fillRect( 0, 0, getWidth(), getHeight() );
				if( item != null && finished == false ) {
					// The icon is loaded once per renderer, on the first paint, and reused after
					// that.
					if( icon == null ) {
						icon = new ImageIcon( this.getClass().getResource( "/com/cydanex/client/gui/res/indicator.png"  ) );
					}
					
					IResultItem i = (IResultItem) item;
					Competitor competitor = i.getCompetitor();
					double diff = Double.NaN;
					if( competitor != null ) {
						GPSPos pos = competitor.getCurrentGPS();
						if( pos != null ) {
							// Element 0 is set against element 1 as a relative deviation,
							// multiplied by 6 and held within ±0.6 radians; speed 10.5 against
							// average 10 gives 0.05 × 6 = 0.3. An average of 0 gives infinity,
							// which is held at the limit, or NaN for 0/0, which skips drawing.
							double speed = pos.speedAvg[0];
							double average = pos.speedAvg[1];
							diff = (speed - average) / average;
							diff = diff * 6.0d;
							// exaggerate the deviation, then clamp it
							if( diff > 0.6d )
								diff = 0.6d;
							if( diff < -0.6d )
								diff = -0.6d;
						}
					}
					if( !Double.isNaN(diff) ) {
						// The transforms compose, so the image is scaled to 70%, moved 2 pixels
						// down, then rotated by diff around the given anchor.
						AffineTransform t = new AffineTransform();
						t.setToRotation( diff, icon.getIconHeight() / 2, icon.getIconWidth() / 2 );
						t.translate( 0, 2 );
						t.scale( 0.7d, 0.7d );
						g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
						g.setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
						g.drawImage( icon.getImage(), t, null );
					}
				}
				if( str != null ) {
					// Text is drawn only for String values, placed just below the vertical middle
					// of the cell.
					g.drawString( str, 0, getHeight() / 2 + 4 );
				}
			}

			public final Component getTableCellRendererComponent( 
					JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
				// Any value that is not an IResultItem must be a String or null, because it is
				// cast. The super call still applies the selection colours, which paintComponent
				// reads through getBackground.
				if(value instanceof IResultItem) {
					item = (IResultItem) value;
					str = null;
				} else {
					item = null;
					str = (String)value;
				}
				
				return super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
			}
		};
	
		rend.setHorizontalAlignment( SwingConstants.RIGHT );
		col.setCellRenderer( rend );
	}

	
	public boolean canSort() {
		return false;
	}

	public int compare( IResultItem arg0, IResultItem arg1 ) {
		// getSpeed returns NaN when the competitor or its position is missing.
		double s1 = getSpeed( arg0 );
		double s2 = getSpeed( arg1 );

		return TableRowComparator.compareDoubles( s1, s2, getSortAscending() );
	}
	
	private double getSpeed( IResultItem item ) {
		Competitor competitor = item.getCompetitor();
		if( competitor == null )
			return Double.NaN;
		GPSPos pos = competitor.getCurrentGPS();
		if( pos == null )
			return Double.NaN;
		return pos.speedAvg[speedIndex];
	}
	

	public int getHorizontalAlignment() {
		return SwingConstants.LEFT;
	}
}

/*
 * Table column that paints a competitor's colour as a swatch instead of text. getValue passes the
 * whole result item through as the cell value. The custom renderer stores that item and then
 * paints a filled rectangle in the competitor's colour, grey when there is no item or the
 * competitor is not drawn. When the tail mode is 2, it adds two contrasting bars. Each paint also
 * sets the colour of the shared marker.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.IResultItem;
import com.cydanex.client.map.Marker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnCompetitorColorMarker extends IColumnData
{
	/**
	 * A single marker is shared by every row, so its colour ends up as set by whichever cell was
	 * painted last.
	 */
	private final Marker marker;
	private int width = 18;

	@Override
	public void setWidth(int width)
	{
		this.width = width;
	}
	
	public ColumnCompetitorColorMarker(Marker marker, int width)
	{
		this.marker = marker;
		this.width = width;
	}

	public ColumnCompetitorColorMarker(Marker marker)
	{
		this.marker = marker;
	}
	
	@Override
	public Object getHeader()
	{
		return new String();
	}

	@Override
	public Object getValue(IResultItem ri)
	{
		// Returning the item itself lets the renderer reach the competitor's colour, draw state
		// and tail mode.
		return ri; // Just return the resultitem
	}

	@Override
	public void updateColumnModel(TableColumn column)
	{
		column.setHeaderValue(getHeader());

		DefaultTableCellRenderer panelRenderer = new DefaultTableCellRenderer()
		{
			// One renderer instance serves every cell, so this field holds only the item of the
			// cell most recently prepared. Painting depends on getTableCellRendererComponent
			// having run for the same cell just before.
			private IResultItem renderedItem;

			@Override
			public final Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column)
			{
				// Remember the item so that paintComponent can draw its color
				if( value instanceof IResultItem )
				{
					renderedItem = (IResultItem) value; 
				}
				else
				{
					renderedItem = null;
				}

				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, row);
			}

			@Override
			protected final void paintComponent(Graphics grp)
			{
				Competitor competitor = null;
				Color cc = null;
				boolean mustDrawTail = false;

				Graphics2D g2d = (Graphics2D) grp;

				// The background is cleared first so the swatch is drawn over the row colour the
				// table has set.
				g2d.setColor(getBackground());
				g2d.fillRect(0, 0, this.getWidth(), this.getHeight());

				if (renderedItem != null)
				{
					competitor = renderedItem.getCompetitor();

					// Competitors that are not drawn get a fixed grey swatch, and the marker's
					// colour is set to null.
					if (competitor.getDrawState() == Competitor.DrawState.NoDrawing)
					{
						marker.setColor(null);
						cc = new Color(100, 100, 100);
					}
					else
					{
						marker.setColor(competitor.getColor());
						cc = competitor.getColor();
					}
					
					if (competitor.getTailMode() == 2)
					{
						mustDrawTail = true;
					}
				}
				else
				{
					marker.setColor(null);
					cc = new Color(100, 100, 100);
				}

				g2d.setColor(cc);
				g2d.fillRect(4, 3, this.getWidth() - 6, this.getHeight() - 5);
				
				if (mustDrawTail)
				{
					// Picks a bar colour that stands out: yellow (255+255+0 = 510) gets black
					// bars, and navy (0+0+128 = 128) gets white ones.
					if (cc.getRed() + cc.getGreen() + cc.getBlue() > 300)
					{
						g2d.setColor(Color.BLACK);
					}
					else
					{
						g2d.setColor(Color.WHITE);
					}
					// Two bars 3 px wide, one 7 px from the left edge and one 8 px from the right,
					// running from y = 5 to 4 px above the bottom.
					g2d.fillRect(7, 5, 3, this.getHeight() - 9);
					g2d.fillRect(this.getWidth()-8, 5, 3, this.getHeight() - 9);
				}
			}
		};

		// Setting min, max and preferred to the same width, 18 px unless given otherwise, fixes
		// the column's width.
		column.setMaxWidth(width);
		column.setMinWidth(width);
		column.setPreferredWidth(width);

		column.setCellRenderer(panelRenderer);
	}

	@Override
	public int getHorizontalAlignment()
	{
		return DefaultTableCellRenderer.LEFT;
	}
}

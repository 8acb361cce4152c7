/*
 * Table column showing a boat's remaining distance to the finish in whole metres, right-aligned at
 * a fixed width, with "-" when the distance is negative.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnCompetitorBoatDistFinish extends IColumnData
{
	/**
	 * The shared format forces '.' as the decimal separator whatever the default locale is, and
	 * the pattern "0" rounds to a whole number.
	 */
	private static DecimalFormatSymbols symbols = new DecimalFormatSymbols();
	private static DecimalFormat format = null;
	
	static
	{
		symbols.setDecimalSeparator('.');
		format = new DecimalFormat("0",symbols);	// whole meters, no decimals
	}
	
	private String header = "fin";
	private int width = 45;
	
    @Override
	public void setWidth( int width )
	{
		this.width = width;
	}
	
	@Override
	public Object getHeader() 
	{
		return header;
	}

	public ColumnCompetitorBoatDistFinish()
    {
    }
    
    public ColumnCompetitorBoatDistFinish(String header, int width)
    {
    	this.header = header;
    	this.width = width;
    }
    
    @Override
    public Object getValue(IResultItem ri) 
    {
    	ResultItemBoatCompetitor rpc = (ResultItemBoatCompetitor) ri;
    	
        // A negative distance is treated as no value and shown as "-".
        if( rpc.getDistToFinish() < 0 )
        {
        	return "-";
        }
         
        // Rounded to whole metres, so 1234.6 shows as "1235m".
        return format.format(rpc.getDistToFinish()) + "m";
    }
    
	/**
	 * Setting min, max and preferred to the same width fixes the column's width.
	 */
	@Override
	public void updateColumnModel(TableColumn column)
	{
		column.setHeaderValue(getHeader());
		column.setMaxWidth( width );
		column.setMinWidth(width);
		column.setPreferredWidth(width);
		
		DefaultTableCellRenderer r = new DefaultTableCellRenderer();
		r.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
    	column.setCellRenderer(r);
	}

	@Override
	public int getHorizontalAlignment()
	{
		return DefaultTableCellRenderer.RIGHT;
	}
}

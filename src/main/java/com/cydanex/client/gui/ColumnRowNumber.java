/*
 * Supplies a fixed-width, right-aligned table column that shows each result item's standing
 * number. It can sort rows by that number. A blank cell appears when the item hides its standing,
 * and a dash appears when the standing is Integer.MAX_VALUE.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnRowNumber extends IColumnData {
	private final String header;
	private int width ;  

	public ColumnRowNumber(String header, int width)
	{
		this.header = header; 
		this.width = width;
	}
	
	/**
	 * The default column has an empty header and is 17 pixels wide.
	 */
	public ColumnRowNumber()
	{
		this("",17);		
	}

	public Object getHeader() 
	{
		return header;
	}
	public Object getValue(IResultItem obj)
	{
		int standingNo = obj.getStandingNo();
		// The show flag is checked before the sentinel value, so a hidden item shows an empty cell
		// even when it has no standing.
		if (!obj.getShowStandingNo())
			return "";
		
		if (standingNo==Integer.MAX_VALUE)
			return "-"; 
		
		return new Integer(standingNo);
	}
	public void updateColumnModel(TableColumn column)
	{
		column.setHeaderValue(getHeader());
		// Setting the max, min and preferred widths to the same value stops the user from resizing
		// the column.
		column.setMaxWidth(width);
		column.setMinWidth(width);
		column.setPreferredWidth(width);
		
		
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.RIGHT);
        column.setCellRenderer(renderer);
       
	}
	
	public boolean canSort()
	{
		return true;  
	}
	
	public void setWidth(int w)
	{
		this.width=w; 
	}


	@Override
	public int compare(IResultItem arg0, IResultItem arg1) 
	{
		// The subtraction is second minus first, so with the ascending flag set, standing 3 sorts
		// before standing 1 (diff = 3 - 1 = 2 > 0). The other direction negates this.
		int diff = arg1.getStandingNo() - arg0.getStandingNo();
		if (getSortAscending())
			return diff;
		else
			return -diff; 
	}

	@Override
	public int getHorizontalAlignment() {
		return DefaultTableCellRenderer.RIGHT;
	}
	
}

/*
 * Table column showing a boat's speed in knots with one decimal, centred in a fixed-width cell. A
 * finished boat shows "Fin", and a boat without a known speed shows "-".
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnCompetitorBoatSpeed extends IColumnData
{
	private static final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
	private static final DecimalFormat format;
	
	static
	{
		symbols.setDecimalSeparator('.');
		// The pattern "0.0" gives one decimal with a '.' separator, so 18.52 km/h divided by 1.852
		// gives 10, shown as "10.0".
		format = new DecimalFormat("0.0",symbols);
	}
	
	private final String header;
	private int width = 30;

	@Override
	public void setWidth(int width)
	{
		this.width = width;
	}
	
	public ColumnCompetitorBoatSpeed()
	{
		this.header = "kt";
	}
	
	public ColumnCompetitorBoatSpeed(String header, int width)
	{
		this.header = header;
		this.width = width;
	}
	
	@Override
	public Object getHeader()
	{
		return header;
	}

	@Override
	public Object getValue(IResultItem ri)
	{
		ResultItemBoatCompetitor rpc = (ResultItemBoatCompetitor) ri;

		// The finish check comes first, so a finished boat shows "Fin" even if it still has a
		// speed value.
		if (rpc.getFinishTime() != null)
		{
			return "Fin";
		}
		
		// A NaN speed means there is no value to convert.
		if (Double.isNaN(rpc.getSpeedInKmPerHour()))
		{
			return "-";
		}
		
		// km/h to knots
		return format.format(rpc.getSpeedInKmPerHour() / 1.852);
	}

	@Override
	public void updateColumnModel(TableColumn column)
	{
		column.setHeaderValue(getHeader());
		column.setMaxWidth(width);
		column.setMinWidth(width);
		column.setPreferredWidth(width);

		DefaultTableCellRenderer r = new DefaultTableCellRenderer();
		// The cell is centred, which matches what getHorizontalAlignment reports.
		r.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		column.setCellRenderer(r);
	}

	@Override
	public int getHorizontalAlignment()
	{
		return DefaultTableCellRenderer.CENTER;
	}
}

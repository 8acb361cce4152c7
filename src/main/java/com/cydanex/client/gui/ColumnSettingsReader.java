/*
 * Turns numbered column settings stored under a prefix into table column objects. The keys follow
 * the pattern prefix + "Column" + n + "Type", "Name" and "Size", with some types reading extra
 * keys. It reads them for n = 1, 2, ... until the first missing Type key. It widens the last built
 * column so the set spans at least 230 pixels, and it always appends a 15-pixel empty column.
 * getColumnCombinedWidth walks the same keys to report the total width with the same 230 minimum.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.map.Marker;

import java.util.Vector;

public class ColumnSettingsReader {
	
	public static Vector<IColumnData> getColumnVector(ClientParameters parameters, String header)
	{
		Vector<IColumnData> vec = null; 
		int colNum = 1; 
		int offset = 0; 
		int lastWidth = 0; 
		// This is the minimum combined width of the configured columns. getColumnCombinedWidth
		// repeats the same 230 as a literal, so the two must change together.
		int boatInfoWidth = 230; 
		

		
		// With no first column, the caller gets null rather than an empty vector, and no trailing
		// empty column is added.
		if (!parameters.isParameter(header+"Column"+colNum+"Type"))
			return null;
				
		vec = new Vector<IColumnData>();		
		
		// Numbering must be consecutive. If Column3 is missing, Column4 and later are never read.
		while (parameters.isParameter(header+"Column"+colNum+"Type"))
		{
			String column = parameters.getParameter(header+"Column"+colNum+"Type");
			String text   = parameters.getParameter(header+"Column"+colNum+"Name");
			int width     = parameters.getParameterInt(header+"Column"+colNum+"Size");
			// Every configured width counts toward the total, including types that build no
			// column.
			offset += width;
			
			// A type string that matches no branch leaves this null, and the column is skipped
			// without error.
			IColumnData colObj = null;
		
			if (column.equals("BoatAfter"))
				colObj = new ColumnCompetitorBoatAfter(text, width);
			else if (column.equals("RowingAfter"))
				colObj = new ColumnCompetitorRowingAfter(text, width);			
			else if (column.equals("BoatAfterHandicap"))
				colObj = new ColumnCompetitorBoatAfterHandicap(text, width);	
			else if (column.equals("BoatDistFinish"))
				colObj = new ColumnCompetitorBoatDistFinish(text, width);	
			else if (column.equals("BoatNextCPDist"))
				colObj = new ColumnCompetitorBoatNextCPDist(text, width);	
			else if (column.equals("BoatSpeed"))
				colObj = new ColumnCompetitorBoatSpeed(text, width);	
			else if (column.equals("ColorMarker"))
				colObj = new ColumnCompetitorColorMarker(new Marker(), width);			
			else if (column.equals("Ini"))
				colObj = new ColumnCompetitorIni(text, width);
			else if (column.equals("Km"))
				colObj = new ColumnCompetitorKm(text, width);
			else if (column.equals("Name"))
				colObj = new ColumnCompetitorName(text, width);	
			else if (column.equals("Nationality"))
				colObj = new ColumnCompetitorNationality(text, width);	
			else if (column.equals("Latitude"))
				colObj = new ColumnCompetitorLatitude(text, width);	
			else if (column.equals("Longitude"))
				colObj = new ColumnCompetitorLongitude(text, width);	
			else if (column.equals("Offset"))
			{
				String offsetIn = parameters.getParameter(header+"Column"+colNum+"OffsetIn");
				String format   = parameters.getParameter(header+"Column"+colNum+"Format");
				
				// A missing or unrecognised "OffsetIn" value falls back to kilometres. Only "m"
				// and "nm" change the unit.
				ColumnCompetitorOffset.OffsetIn offsetInEnum = ColumnCompetitorOffset.OffsetIn.km;
				if (offsetIn != null)
				{
					if (offsetIn.equals("m")) offsetInEnum = ColumnCompetitorOffset.OffsetIn.meters;
					if (offsetIn.equals("nm")) offsetInEnum = ColumnCompetitorOffset.OffsetIn.nm;
				}
				
				colObj = new ColumnCompetitorOffset(offsetInEnum, format, text, width);					
			}
			else if (column.equals("OffsetAfter"))
			{
				String offsetIn = parameters.getParameter(header+"Column"+colNum+"OffsetIn");
				String format   = parameters.getParameter(header+"Column"+colNum+"Format");
				
				ColumnCompetitorOffset.OffsetIn offsetInEnum = ColumnCompetitorOffset.OffsetIn.km;
				if (offsetIn != null)
				{
					if (offsetIn.equals("m")) offsetInEnum = ColumnCompetitorOffset.OffsetIn.meters;
					if (offsetIn.equals("nm")) offsetInEnum = ColumnCompetitorOffset.OffsetIn.nm;
				}
				
				colObj = new ColumnCompetitorOffsetAfter(offsetInEnum, format, text, width);					
			}			
			else if (column.equals("OffsetTimeAfter"))
				colObj = new ColumnCompetitorOffsetTimeAfter(text, width);				
			else if (column.equals("Speed"))
			{
				String speedIn = parameters.getParameter(header+"Column"+colNum+"SpeedIn");
				// A missing or unrecognised "SpeedIn" value keeps km/h. Only "Knots" and "MinKm"
				// change it.
				ColumnCompetitorSpeed.SpeedIn speedInEnum = ColumnCompetitorSpeed.SpeedIn.KmH;
				if (speedIn != null)
				{
					if (speedIn.equals("Knots")) speedInEnum = ColumnCompetitorSpeed.SpeedIn.Knots;
					if (speedIn.equals("MinKm")) speedInEnum = ColumnCompetitorSpeed.SpeedIn.MinKm;
				}
				
				colObj = new ColumnCompetitorSpeed(speedInEnum, text, width);		
			}
			else if (column.equals("SpeedAvg"))
			{
				String speedIn = parameters.getParameter(header+"Column"+colNum+"SpeedIn");
				ColumnCompetitorSpeedAvg.SpeedIn speedInEnum = ColumnCompetitorSpeedAvg.SpeedIn.KmH;
				if (speedIn != null)
				{
					if (speedIn.equals("Knots")) speedInEnum = ColumnCompetitorSpeedAvg.SpeedIn.Knots;
					if (speedIn.equals("MinKm")) speedInEnum = ColumnCompetitorSpeedAvg.SpeedIn.MinKm;
				}
				
				colObj = new ColumnCompetitorSpeedAvg(speedInEnum, text, width,0);	
			}
			else if (column.equals("Indicator"))
			{
				parameters.getParameter(header+"Column"+colNum+"SpeedIn");
				
				colObj = new ColumnCompetitorIndicator(text, width,0);	
			}
			
			else if (column.equals("Empty"))
				colObj = new ColumnEmpty(text, width);		
			else if (column.equals("RowNumber"))
				colObj = new ColumnRowNumber(text, width);	
			else if (column.equals("Description"))
				colObj = new ColumnCompetitorDescription(text, width);	
			else if (column.equals("Time"))
				colObj = new ColumnCompetitorTime(text, width);	
			else if (column.equals("Heading"))
				colObj = new ColumnCompetitorHeading(text, width);	
			else if (column.equals("Team"))
				colObj = new ColumnCompetitorTeam(text, width);	
			
			if (colObj != null)
			{
				vec.add(colObj);
				// This records the width of the last column actually added, which is the base that
				// gets widened below.
				lastWidth = width;
			}
			
			colNum++;
		}
		
		/* Make sure the columns are at least 230 wide together by widening the last one */
		if (offset < boatInfoWidth && !vec.isEmpty())
		{
			// For example, configured widths 60 and 80 give offset 140 and missing 90, so the
			// 80-wide last column becomes 170 and the total becomes 230.
			int missing = boatInfoWidth - offset; 
			
			// The last recognised column is widened, whatever types were skipped.
			IColumnData col = vec.lastElement(); 
			col.setWidth(lastWidth + missing);			
		}
		
		/* Add an empty column at the end */
		IColumnData colObj2 = new ColumnEmpty("", 15);		
		vec.add(colObj2); 		

		return vec;
	}
	
	/* Returns the sum of the column widths, but at least 230 */ 
	public static int getColumnCombinedWidth(ClientParameters parameters, String header)
	{
		// This sums the Size of every numbered column, whatever its type, so unrecognised types
		// still add their width. For example, widths 100 and 50 give 150, which is raised to 230.
		int colNum = 1; 
		int sum = 0; 
		if (!parameters.isParameter(header+"Column"+colNum+"Type"))
			return 230;
		
		while (parameters.isParameter(header+"Column"+colNum+"Type"))
		{
			int width     = parameters.getParameterInt(header+"Column"+colNum+"Size");
			sum += width;
			colNum++; 
		}
		
		if (sum<230)
			return 230;
		
		return sum; 
	}
	
}

/*
 * Builds the list of popup table columns for one map from client parameters. getRowVector walks
 * numbered keys of the form mapid + "Row" + n + "Type", starting at 1, and maps each type string
 * to a column object. Some types also read extra keys for the same row, such as Name, OffsetIn,
 * Format and SpeedIn. The result keeps the parameter order, so row 1 comes first. Nothing is
 * cached: each call reads the parameters again and creates new column objects.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.map.Marker;

import java.util.Vector;

public class PopupSettingsReader {

	/**
	 * Returns null, not an empty vector, when no Row1Type key exists; an empty vector results only
	 * when rows exist but none of their types is recognised.
	 */
	public static Vector<IColumnData> getRowVector(final ClientParameters p, final String mapid) {
		if (!p.isParameter(mapid + "Row1Type")) {
			return null;
		}

		final Vector<IColumnData> rowVec = new Vector<IColumnData>();

		int x = 1;
		// Numbering must be contiguous. With mapid "map1", the keys map1Row1Type and map1Row2Type
		// but no map1Row3Type end the loop after two rows, and a map1Row4Type is never read.
		while (p.isParameter(mapid + "Row" + x + "Type")) {
			final String cname = p.getParameter(mapid + "Row" + x + "Type");
			final String rowname = p.getParameter(mapid + "Row" + x + "Name");

			// Type names are matched case-sensitively with equals. An unknown name leaves col null
			// so the row is skipped, yet x still advances and later rows are still read.
			IColumnData col = null;

			if (cname.equals("BoatAfter")) {
				col = new ColumnCompetitorBoatAfter(rowname, 10);
			} else if (cname.equals("RowingAfter")) {
				col = new ColumnCompetitorRowingAfter(rowname, 10);
			} else if (cname.equals("BoatAfterHandicap")) {
				col = new ColumnCompetitorBoatAfterHandicap(rowname, 10);
			} else if (cname.equals("BoatDistFinish")) {
				col = new ColumnCompetitorBoatDistFinish(rowname, 10);
			} else if (cname.equals("BoatNextCPDist")) {
				col = new ColumnCompetitorBoatNextCPDist(rowname, 10);
			} else if (cname.equals("BoatSpeed")) {
				col = new ColumnCompetitorBoatSpeed(rowname, 10);
			} else if (cname.equals("ColorMarker")) {
				// This type ignores the row's Name value and builds its column from a fresh
				// Marker.
				col = new ColumnCompetitorColorMarker(new Marker(), 10);
			} else if (cname.equals("Ini")) {
				col = new ColumnCompetitorIni(rowname, 10);
			} else if (cname.equals("Km")) {
				col = new ColumnCompetitorKm(rowname, 10);
			} else if (cname.equals("Name")) {
				col = new ColumnCompetitorName(rowname, 10);
			} else if (cname.equals("Nationality")) {
				col = new ColumnCompetitorNationality(rowname, 10);
			} else if (cname.equals("Latitude")) {
				col = new ColumnCompetitorLatitude(rowname, 10);
			} else if (cname.equals("Longitude")) {
				col = new ColumnCompetitorLongitude(rowname, 10);
			} else if (cname.equals("Offset")) {
				final String offsetInstr = p.getParameter(mapid + "Row" + x
						+ "OffsetIn");
				final String offsetFormat = p.getParameter(mapid + "Row" + x
						+ "Format");

				// OffsetIn defaults to km, and only the exact values "m" and "nm" change it; any
				// other value, or a missing key, keeps km. The Format value is passed on as read,
				// possibly null.
				ColumnCompetitorOffset.OffsetIn offset = ColumnCompetitorOffset.OffsetIn.km;
				if (offsetInstr != null) {
					if (offsetInstr.equals("m")) {
						offset = ColumnCompetitorOffset.OffsetIn.meters;
					}
					if (offsetInstr.equals("nm")) {
						offset = ColumnCompetitorOffset.OffsetIn.nm;
					}
				}

				col = new ColumnCompetitorOffset(offset, offsetFormat, rowname,
						10);
			} else if (cname.equals("OffsetAfter")) {
				final String offsetInstr = p.getParameter(mapid + "Row" + x
						+ "OffsetIn");
				final String offsetFormat = p.getParameter(mapid + "Row" + x
						+ "Format");

				ColumnCompetitorOffset.OffsetIn offset = ColumnCompetitorOffset.OffsetIn.km;
				if (offsetInstr != null) {
					if (offsetInstr.equals("m")) {
						offset = ColumnCompetitorOffset.OffsetIn.meters;
					}
					if (offsetInstr.equals("nm")) {
						offset = ColumnCompetitorOffset.OffsetIn.nm;
					}
				}

				col = new ColumnCompetitorOffsetAfter(offset, offsetFormat,
						rowname, 10);
			} else if (cname.equals("Speed")) {
				final String speedInstr = p.getParameter(mapid + "Row" + x
						+ "SpeedIn");
				// The speed unit defaults to KmH, and only "Knots" or "MinKm" select another unit,
				// so "knots" in lower case still gives KmH.
				ColumnCompetitorSpeed.SpeedIn speed = ColumnCompetitorSpeed.SpeedIn.KmH;
				if (speedInstr != null) {
					if (speedInstr.equals("Knots")) {
						speed = ColumnCompetitorSpeed.SpeedIn.Knots;
					}
					if (speedInstr.equals("MinKm")) {
						speed = ColumnCompetitorSpeed.SpeedIn.MinKm;
					}
				}

				col = new ColumnCompetitorSpeed(speed, rowname, 10);
			} else if (cname.equals("SpeedAvg")) {
				final String speedInstr = p.getParameter(mapid + "Row" + x
						+ "SpeedIn");
				// The average-speed column has its own SpeedIn enum, but it uses the same three
				// choices and the same defaulting as the plain speed column.
				ColumnCompetitorSpeedAvg.SpeedIn speed = ColumnCompetitorSpeedAvg.SpeedIn.KmH;
				if (speedInstr != null) {
					if (speedInstr.equals("Knots")) {
						speed = ColumnCompetitorSpeedAvg.SpeedIn.Knots;
					}
					if (speedInstr.equals("MinKm")) {
						speed = ColumnCompetitorSpeedAvg.SpeedIn.MinKm;
					}
				}

				col = new ColumnCompetitorSpeedAvg(speed, rowname, 10, 0);
			} else if (cname.equals("Indicator")) {
				p.getParameter(mapid + "Row" + x + "SpeedIn");

				col = new ColumnCompetitorIndicator(rowname, 10, 0);
			} else if (cname.equals("Empty")) {
				col = new ColumnEmpty(rowname, 10);
			} else if (cname.equals("RowNumber")) {
				col = new ColumnRowNumber(rowname, 10);
			} else if (cname.equals("Description")) {
				col = new ColumnCompetitorDescription(rowname, 10);
			} else if (cname.equals("Team")) {
				col = new ColumnCompetitorTeam(rowname, 10);
			} else if (cname.equals("Heading")) {
				col = new ColumnCompetitorHeading(rowname, 10);
			}


			if (col != null) {
				rowVec.add(col);
			}
			x++;
		}
		return rowVec;
	}

}

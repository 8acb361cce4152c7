/*
 * Holds one time-stamped grid of floats in row-major order. Row 0 sits at the origin latitude and
 * rows advance south, while columns advance east from the origin longitude. getData interpolates
 * bilinearly between the four surrounding points. It returns NaN for points west or north of the
 * origin, or whose right or lower neighbour falls outside the grid.
 */
package com.cydanex.data.grib;

public class GeoDataAtSimple implements IGeoDataAt {
	
	private final long time;
	private final double originLon;
	private final double originLat;
	private final double cellWidth;
	private final double cellHeight;
	private final float[] values;
	private final int columns;

	public GeoDataAtSimple(long time, double originLon, double originLat, double cellWidth, double cellHeight, float[] values, int columns) {
		this.time = time;
		this.originLon = originLon;
		this.originLat = originLat;
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.values = values;
		this.columns = columns;
	}

	public long getTime() {
		return time;
	}
	
	public float getData(double lon, double lat) {
		if (lon < originLon || lat > originLat)
			return Float.NaN;
		double dLat = originLat - lat;
		double dLon = lon - originLon;
		// Example: origin (0, 10), 1 by 1 cells, point (1.5, 8.25) gives y 1 and x 1, then fraY
		// 0.75 and fraX 0.5.
		int y = (int)(dLat / cellHeight);
		int x = (int)(dLon / cellWidth);
		if (x + 1 >= columns || (y + 1) * columns + x + 1 >= values.length)
			return Float.NaN;
		float fraY = (float)((dLat - y * cellHeight) / cellHeight);
		float fraX = (float)((dLon - x * cellWidth) / cellWidth);
		return (1 - fraY) * ((1 - fraX) * values[y * columns + x] + fraX * values[y * columns + x + 1]) +
			fraY * ((1 - fraX) * values[(y + 1) * columns + x] + fraX * values[(y + 1) * columns + x + 1]);
	}

}

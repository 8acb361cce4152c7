/*
 * One grid snapshot: its time and a value per longitude/latitude.
 */
package com.cydanex.data.grib;

public interface IGeoDataAt {
	
	public long getTime();

	public float getData(double lon, double lat);

}

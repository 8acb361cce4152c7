/*
 * Looks up the grid snapshot that applies at a given time.
 */
package com.cydanex.data.grib;

public interface IGeoData {

	public IGeoDataAt getDataAt(long time);

}

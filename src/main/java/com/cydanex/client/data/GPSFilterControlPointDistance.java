/*
 * Implements the filter callback with an empty body, leaving every position unchanged.
 */
package com.cydanex.client.data;

public class GPSFilterControlPointDistance implements IGPSFilter {

    public void filterGPSPos(GPSDataSet gpsDataSet, GPSPos gpspos) {
    }

}

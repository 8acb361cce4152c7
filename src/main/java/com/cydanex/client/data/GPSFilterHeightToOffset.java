package com.cydanex.client.data;

public class GPSFilterHeightToOffset implements IGPSFilter {

    public void filterGPSPos(GPSDataSet gpsDataSet, GPSPos gpspos) {
        // the height value carries the offset
        gpspos.offset = gpspos.height;
        gpspos.height = 0;
    }

}

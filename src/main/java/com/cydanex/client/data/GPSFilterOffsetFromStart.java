package com.cydanex.client.data;

import com.cydanex.map.IMapProj;

/**
 * Sets offset as distance travelled since the start, counted in meters.
 */
public class GPSFilterOffsetFromStart implements IGPSFilter {

    private Competitor competitor;

    public GPSFilterOffsetFromStart(Competitor competitor) {
        this.competitor = competitor;
    }

    public void filterGPSPos(GPSDataSet gpsDataSet, GPSPos gpspos) {
        GPSPos lastGpsPos = gpspos.prev;
        // check if start time is set at a later point: use the position at start time
        long startTime = competitor.getStartTime();
        if (startTime>0) {
            // startTime set, check if we should process this value
            if (gpspos.sampletime.getTime()<startTime) return ;
            if (lastGpsPos != null) {
                if (lastGpsPos.sampletime.getTime()<startTime) 
                    lastGpsPos = gpsDataSet.getCurrentPos(startTime);
            } 
        }
        
        // add distance        
        if (lastGpsPos != null) {
            double distance = IMapProj.distanceMeters(lastGpsPos.geo, gpspos.geo);
            gpspos.offset = lastGpsPos.offset + distance;
        }
        // apply distance to all following entries
        for(GPSPos gprev=gpspos, gnext=gpspos.next; gnext!=null; gprev=gnext,gnext=gnext.next) {
            double distance = IMapProj.distanceMeters(gprev.geo, gnext.geo);
            gnext.offset = gprev.offset + distance;
        }
    }

}

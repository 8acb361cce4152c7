/*
 * Sets the competitor's finish time to the moment the distance offset reached minOffset,
 * interpolated linearly between the oldest position in the current run at or above that offset and
 * its predecessor.
 */
package com.cydanex.client.data;

public class GPSFilterOffsetFinishTime implements IGPSFilter {

    // only apply filter if no finish time is set or if finish time is near gps time
    private final Competitor competitor;
    private final long minOffset;

    public GPSFilterOffsetFinishTime(Competitor competitor, long minOffset) {
        this.competitor = competitor;
        this.minOffset = minOffset;
    }

    public void filterGPSPos(GPSDataSet gpsDataSet, GPSPos gpspos) {
        if (gpspos == null) {
            return;
        }

        if (gpspos.offset >= minOffset) {
            // calculate finish time if offset is bigger than minOffset
            if (competitor.getFinishTime()==0) {
                try {
                    // calculate finish time
                    long deltaTimeMs = 0;
                    // Walks back through older positions while they are still at or above
                    // minOffset; reaching the list start leaves prev null, and the catch then
                    // drops this update.
                    while (gpspos.prev.offset >= minOffset) {
                        gpspos = gpspos.prev;
                    }
                    GPSPos gpspos1 = gpspos;
                    GPSPos gpspos2 = gpspos.prev;
                    double deltaOffset = gpspos1.offset-gpspos2.offset;
                    double deltaTime = gpspos1.sampletime.getTime() - gpspos2.sampletime.getTime();
                    // Example: predecessor offset 900 at 0 ms, node offset 1100 at 10000 ms,
                    // minOffset 1000 gives fraction 0.5 and finish time 5000.
                    double fraction = (minOffset-gpspos2.offset)/deltaOffset;
                    Double deltaTimeM = new Double((gpspos2.sampletime.getTime()+fraction*deltaTime));
                    deltaTimeMs = deltaTimeM.longValue();
                    competitor.setFinishTime(deltaTimeMs);
                }
                catch (Exception ea) {
                    // ignore
                }
            }
            else {
                // Once a finish time exists it is recomputed only for samples less than 60 s after
                // it, so later samples no longer move it.
                if (gpspos.sampletime.getTime() - 60000 < competitor.getFinishTime()) {
                    while (gpspos.prev.offset >= minOffset) {
                        gpspos = gpspos.prev;
                    }
                    GPSPos gpspos1 = gpspos;
                    GPSPos gpspos2 = gpspos.prev;
                    double deltaOffset = gpspos1.offset-gpspos2.offset;
                    double deltaTime = gpspos1.sampletime.getTime() - gpspos2.sampletime.getTime();
                    double fraction = (minOffset-gpspos2.offset)/deltaOffset;
                    Double deltaTimeM = new Double((gpspos2.sampletime.getTime()+fraction*deltaTime));
                    competitor.setFinishTime(deltaTimeM.longValue());
                }
            }
        }
    }

}

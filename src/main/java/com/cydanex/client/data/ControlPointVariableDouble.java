/*
 * Places a control point midway between the positions of two competitors. It registers as a GPS
 * filter on both competitors' data sets and keeps the newest sample for each. getGeoPos looks up
 * each competitor at the requested time, falls back to that competitor's newest sample, and
 * averages the two. setPosition routes sequence 0 to the first competitor's data set and sequence
 * 1 to the second's.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.PositionCompressed;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.UUID;

public class ControlPointVariableDouble extends ControlPoint implements IGPSFilter {
    private static final Logger log = Logger.getLogger(ControlPointVariableDouble.class);

    private final Competitor competitor1;
    private final Competitor competitor2;

    /**
     * Newest sample per competitor, filled by filterGPSPos and used as each side's fallback.
     */
    private GPSPos lastPos1 = null;
    private GPSPos lastPos2 = null;

    public ControlPointVariableDouble(UUID cpIdent, String name, String shortname, Competitor competitor1,
            Competitor competitor2) {
        super(cpIdent, name, shortname);
        this.competitor1 = competitor1;
        this.competitor2 = competitor2;
        competitor1.getGPSDataSet().registerGPSFilter(this);
        competitor2.getGPSDataSet().registerGPSFilter(this);
    }

    @Override
    public Point2D getGeoPos(Date timeStamp) {
        GPSPos pos1 = null;
        GPSPos pos2 = null;
        if (timeStamp != null) {
            pos1 = competitor1.getGPS(timeStamp.getTime());
            pos2 = competitor2.getGPS(timeStamp.getTime());
        }
        // The fallbacks are independent: competitor 1 may come from its lookup while competitor 2
        // comes from its stored sample.
        if (pos1 == null) {
            pos1 = lastPos1;
        }
        if (pos2 == null) {
            pos2 = lastPos2;
        }
        // If either side is still unknown there is no midpoint, so the result is null. For
        // example, (10.0, 54.0) and (10.4, 54.2) average to (10.2, 54.1).
        if (pos1 != null && pos2 != null) {
            Point2D p1 = pos1.geo;
            Point2D p2 = pos2.geo;
            return new Point2D.Double((p1.getX() + p2.getX()) / 2.0, (p1.getY() + p2.getY()) / 2.0);
        } else {
            return null;
        }
    }

    public Competitor getComp1() {
        return competitor1;
    }

    public Competitor getComp2() {
        return competitor2;
    }

    @Override
    public String toString() {
        return "  Variable Double Comp1 " + competitor1.getUUID() + ", name " + competitor1.getName() + ", Comp2 "
               + competitor2.getUUID() + ", name " + competitor2.getName();
    }

    @Override
    public void setPosition(int sequenceNumber, long timeStamp, PositionCompressed compPos) {
        if (sequenceNumber == 0) {
            // Positions are passed on with a null competitor ident, unlike in the
            // single-competitor variant.
            competitor1.getGPSDataSet().newCompetitorPos(null, timeStamp, compPos, 0.0);
        } else if (sequenceNumber == 1) {
            competitor2.getGPSDataSet().newCompetitorPos(null, timeStamp, compPos, 0.0);
        } else {
            log.warn("setPosition: Illegal sequence number " + sequenceNumber);
        }
    }

    public void filterGPSPos(GPSDataSet gpsDataSet, GPSPos pos) {
        // The source is recognised by reference equality with competitor 1's data set, and every
        // other data set updates lastPos2. When both competitors share one data set, all samples
        // land in lastPos1.
        if (gpsDataSet == competitor1.getGPSDataSet()) {
            if (lastPos1 == null || pos.sampletime.after(lastPos1.sampletime)) {
                lastPos1 = pos;
            }
        } else {
            if (lastPos2 == null || pos.sampletime.after(lastPos2.sampletime)) {
                lastPos2 = pos;
            }
        }
    }
}

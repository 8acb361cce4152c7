/*
 * Tracks a control point that moves with one competitor. The constructor registers it as a GPS
 * filter on that competitor's data set, so filterGPSPos can keep the newest sample seen. getGeoPos
 * asks the competitor for a position at the requested time and falls back to that newest sample.
 * setPosition feeds sequence 0 back into the same data set.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.PositionCompressed;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.UUID;

public class ControlPointVariable extends ControlPoint implements IGPSFilter {
    private static final Logger log = Logger.getLogger(ControlPointVariable.class);

    private final Competitor competitor;

    /**
     * Newest position delivered through filterGPSPos; it stays null until the first one arrives.
     */
    private GPSPos lastPos = null;

    public ControlPointVariable(UUID cpIdent, String name, String shortname, Competitor competitor) {
        super(cpIdent, name, shortname);
        this.competitor = competitor;
        // Registering in the constructor means the point receives positions from the moment it is
        // built.
        competitor.getGPSDataSet().registerGPSFilter(this);
    }

    @Override
    public Point2D getGeoPos(Date timeStamp) {
        GPSPos pos = null;
        if (timeStamp != null) {
            pos = competitor.getGPS(timeStamp.getTime());
        }
        // Both a null timeStamp and a time for which the competitor has no position fall through
        // to lastPos.
        if (pos == null) {
            pos = lastPos;
        }
        if (pos != null) {
            return pos.geo;
        } else {
            // Reached only when no position has been found or delivered yet.
            return null;
        }
    }

    public Competitor getComp() {
        return competitor;
    }

    @Override
    public String toString() {
        return "  Variable Comp " + competitor.getUUID() + ", name " + competitor.getName();
    }

    @Override
    public void setPosition(int sequenceNumber, long timeStamp, PositionCompressed compPos) {
        // Only sequence 0 is valid for a single competitor; the position is stored under the
        // competitor's UUID with zero misplacement.
        if (sequenceNumber == 0) {
            competitor.getGPSDataSet().newCompetitorPos(competitor.getUUID(), timeStamp, compPos, 0.0);
        } else {
            log.warn("setPosition: Illegal sequence number " + sequenceNumber);
        }
    }

    public void filterGPSPos(GPSDataSet gpsDataSet, GPSPos pos) {
        // Sample times are compared so that an older sample arriving late cannot replace a newer
        // one; an equal time keeps the sample already held.
        if (lastPos == null || pos.sampletime.after(lastPos.sampletime)) {
            lastPos = pos;
        }
    }
}

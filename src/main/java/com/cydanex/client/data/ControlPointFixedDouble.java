/*
 * Holds a control point fixed between two stored coordinates. It always reports their midpoint,
 * whatever the time, and rejects position updates with a warning.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.PositionCompressed;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.UUID;

public class ControlPointFixedDouble extends ControlPoint {
    private static final Logger log = Logger.getLogger(ControlPointFixedDouble.class);
    /**
     * x holds longitude and y latitude, as toString labels them.
     */
    private Point2D.Double firstPos, secondPos;

    public ControlPointFixedDouble(UUID cpIdent, String name, String shortname, Point2D.Double firstPos,
            Point2D.Double secondPos) {
        super(cpIdent, name, shortname);
        this.firstPos = firstPos;
        this.secondPos = secondPos;
    }

    @Override
    public Point2D.Double getGeoPos(Date timeStamp) {
        // The timeStamp is ignored. For example, (10.0, 54.0) and (10.2, 54.4) give (10.1, 54.2);
        // a new point is built on each call, so callers cannot change the stored pair through the
        // result.
        return new Point2D.Double((firstPos.x + secondPos.x) / 2.0, (firstPos.y + secondPos.y) / 2.0);
    }

    @Override
    public String toString() {
        return "  Fixed Double lon1 " + firstPos.x + ", lat1 " + firstPos.y + " lon2 " + secondPos.x + ", lat2 "
                + secondPos.y;
    }

    @Override
    public void setPosition(int sequenceNumber, long timeStamp, PositionCompressed compPos) {
        // A fixed point has no position feed, so incoming positions are logged and discarded.
        log.warn("setPosition: Not a variable control point");
    }
}

package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.PositionCompressed;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.UUID;

/**
 * Fixed control point.
 */
public class ControlPointFixed extends ControlPoint {

	private static final Logger log = Logger.getLogger(ControlPointFixed.class);
	
	private Point2D.Double geoPos;

	/**
	 * Constructor for a fixed control point.
	 * @param uuid
	 * @param name
	 * @param shortName
	 * @param geoPos
	 */
	public ControlPointFixed(UUID uuid, String name, String shortName, Point2D.Double geoPos) {
		super(uuid, name, shortName);
		this.geoPos = geoPos;
	}

	/**
	 * Return the GPS position control point, independent of time.
	 */
	@Override
	public Point2D.Double getGeoPos(Date timems) {
		// Ignores the time and returns the stored object itself, so callers changing it move the
		// point.
		return geoPos;
	}

	@Override
	public String toString() {
		return "  Fixed lon "+geoPos.getX()+", lat "+geoPos.getY();
	}

	@Override
	public void setPosition(int timemode, long timevalms, PositionCompressed posC) {
		// Fixed points never move, so position updates only log a warning.
		log.warn("setPosition: Not a variable control point");
	}
		
}

package com.cydanex.client.data;

import com.cydanex.dataflow.data.PositionCompressed;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.UUID;

/**
 * Parent of all control points
 */
public abstract class ControlPoint {
	
	private final UUID uuid;
	private final String name;
	private final String shortName;
	
	/**
	 * Constructor.
	 * @param uuid
	 * @param name
	 * @param shortName
	 */
	public ControlPoint(UUID uuid, String name, String shortName) {
		this.uuid = uuid;
		this.name = name;
		this.shortName = shortName;
	}
	
	public UUID getID() {
		return uuid;
	}
	public String getName() {
		return name;
	}
	
	@Override
	public boolean equals(Object o) {
		// Equality and hash use only the UUID, so points with the same id but different names are
		// equal; uuid must not be null.
		if (o instanceof ControlPoint) {
			ControlPoint cRef = (ControlPoint)o;
			return uuid.equals(cRef.uuid);
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return uuid.hashCode();
	}
		
	public String getShortName() {
		return shortName;
	}

	/**
	 * Return the GPS position control point at given time.
	 * @param timems Time for which the position is requested.
	 * @return GPS position at given time.
	 */
	public abstract Point2D getGeoPos(Date timems);
	/**
	 * Positions arrive as time mode and time value; fixed points ignore them.
	 */
	public abstract void setPosition (int timemode, long timevalms, PositionCompressed posC);

}

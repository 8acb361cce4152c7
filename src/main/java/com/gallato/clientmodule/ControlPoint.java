/*
 * Named, identified control point that may have one or two positions, as flagged by hasTwoPoints.
 * Event.addControlPoint builds it either without coordinates or with both latitude and longitude
 * pairs, and the getters return the stored values.
 */
package com.gallato.clientmodule;

import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;
import com.gallato.clientmodule.details.IdBaseNamed;

import java.util.UUID;

/**
 * A control point
 */
public class ControlPoint extends IdBaseNamed {
	private static final AttachmentKeys attachmentKeys = new AttachmentKeys();
	public static AttKey newAttKey() {
		return attachmentKeys.newKey();
	}

	private final boolean hasTwoPoints;
	
	protected ControlPoint(UUID id, String name, boolean hasTwoPoints) {
		super(id, name);
		this.hasTwoPoints = hasTwoPoints;
	}
	
	/**
	 * The coordinates stay NaN when the constructor without positions is used.
	 */
	private double lat1 = Double.NaN;
	private double lat2 = Double.NaN;
	private double lon1 = Double.NaN;
	private double lon2 = Double.NaN;
	
	/**
	 * The arguments give both latitudes first, then both longitudes, rather than one pair per
	 * point.
	 */
	protected ControlPoint(UUID id, String name, boolean hasTwoPoints, double lat1, double lat2, double lon1, double lon2) {
		super(id, name);
		this.hasTwoPoints = hasTwoPoints;
		this.lat1 = lat1;
		this.lat2 = lat2;
		this.lon1 = lon1;
		this.lon2 = lon2;
	}
	
	public boolean getHasTwoPoints() {
		return hasTwoPoints;
	}
	
	public double getLat1() {
		return lat1;
	}
	public double getLat2() {
		return lat2;
	}
	public double getLon1() {
		return lon1;
	}
	public double getLon2() {
		return lon2;
	}

}

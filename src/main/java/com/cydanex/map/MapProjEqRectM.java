/*
 * Equirectangular projection working in radians: longitude offsets are scaled by the cosine of the
 * origin latitude and then by the earth radius, and latitude offsets by the radius alone, giving
 * meters. projToGeo reverses both scalings and adds the origin back.
 */
package com.cydanex.map;

import java.awt.geom.Point2D;

public class MapProjEqRectM extends IMapProj {
	private double originLon;
	private double originLat;
	/**
	 * Computed once in the constructor; setOriginLonLat changes only the offsets, not this scale.
	 */
	private final double cosOriginLat;
	private final double invCosOriginLat;

	public MapProjEqRectM(double originLat) {
		this(0, originLat);
	}

	public MapProjEqRectM(double originLon, double originLat) {
		this.cosOriginLat = Math.cos(originLat);
		this.invCosOriginLat = 1 / cosOriginLat;

		setOriginLonLat(originLon, originLat);
	}

	public void setOriginLonLat(double originLon, double originLat) {
		this.originLon = originLon;
		this.originLat = originLat;
	}

	@Override
	public Point2D geoToProj(Point2D geo) {
		return new Point2D.Double(
				wrapAngle(geo.getX() - originLon) * cosOriginLat * earth_radius,
				wrapAngle(geo.getY() - originLat) * earth_radius);
	}

	@Override
	public Point2D projToGeo(Point2D proj) {
		double lon = proj.getX() * i_earth_radius * invCosOriginLat;
		double lat = proj.getY() * i_earth_radius;
		return new Point2D.Double(wrapAngle(lon + originLon), wrapAngle(lat
				+ originLat));
	}

	/**
	 * Shifts by at most one full turn, so only inputs within three half-turns of zero land in
	 * range; for example 3.5 becomes about -2.78.
	 */
	private static double wrapAngle(double angle) {
		if (angle > Math.PI)
			return angle - 2 * Math.PI;
		if (angle < -Math.PI)
			return angle + 2 * Math.PI;
		return angle;
	}
}

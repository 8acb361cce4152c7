/*
 * Mercator projection taking degrees and producing meters around a chosen origin. setOriginLonLat
 * recomputes every cached value, so it can be called at any time to move the origin. Both axes are
 * scaled by the cosine of the origin latitude, and projToGeo inverts the logarithmic latitude
 * stretch with atan(exp).
 */
package com.cydanex.map;

import java.awt.geom.Point2D;

public class MapProjMercator extends IMapProj {
	private double cosOriginLat;
	private double invCosOriginLat;
	private double originLonRad;
	private double logTanOriginLat;

	public MapProjMercator(double originLat) {
		this(0, originLat);
	}

	public MapProjMercator(double originLon, double originLat) {
		setOriginLonLat(originLon, originLat);
	}

	public void setOriginLonLat(double originLon, double originLat) {
		// An origin latitude of ±90 gives a zero cosine and an infinite inverse.
		this.cosOriginLat = Math.cos(originLat * deg2rad);
		this.invCosOriginLat = 1 / cosOriginLat;
		this.originLonRad = originLon * deg2rad;
		// For origin latitude 0 this is ln(tan(π/4)) = 0, so points on the equator project to y =
		// 0.
		this.logTanOriginLat = Math
		.log(Math.tan(Math.PI / 4 + originLat * deg2rad / 2));
		
	}

	@Override
	public Point2D geoToProj(Point2D geo) {
		double x = (geo.getX() * deg2rad - originLonRad) * cosOriginLat
				* earth_radius;
		// Subtracting the origin's value puts the origin latitude at y = 0.
		double y = (Math.log(Math.tan(Math.PI / 4 + geo.getY() * deg2rad / 2))
				- logTanOriginLat)
				* cosOriginLat * earth_radius;
		return new Point2D.Double(x, y);
	}

	@Override
	public Point2D projToGeo(Point2D proj) {
		// The result is in degrees, so it uses the degree-based wrapAngle below.
		double x = wrapAngle((proj.getX() * i_earth_radius * invCosOriginLat + originLonRad)
				* rad2deg);
		double y = wrapAngle(
				(2 * Math.atan(Math.exp(proj.getY() * invCosOriginLat
						* i_earth_radius
						+ logTanOriginLat))
						- (Math.PI / 2))
						* rad2deg);

		return new Point2D.Double(x, y);
	}

	// Wraps an angle given in degrees into [-180, 180]
	private static double wrapAngle(double angle) {
		if (angle > 180)
			return angle - 360;
		if (angle < -180)
			return angle + 360;
		return angle;
	}
}

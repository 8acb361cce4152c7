/*
 * Declares the contract for converting between geographic points and projected planar points, and
 * adds static distance helpers shared by every projection. The distance helpers take longitude as
 * x and latitude as y in degrees and convert them to radians. They place each point in
 * earth-centred cartesian coordinates and return the squared straight-line separation; the plain
 * variants take its square root.
 */
package com.cydanex.map;

import java.awt.geom.Point2D;

public abstract class IMapProj {
	/** Conversion factor from radians to degrees */
	public static final double rad2deg = 180 / Math.PI;
	/** Conversion factor from degrees to radians */
	public static final double deg2rad = Math.PI / 180;

	/**
	 * Spherical earth radius in meters, which subclasses use to scale projected coordinates.
	 */
	public static final double earth_radius = 6372795;
	/**
	 * Reciprocal of the radius, so inverse projections multiply instead of divide.
	 */
	public static final double i_earth_radius = 1 / earth_radius;

	public abstract Point2D geoToProj(Point2D geo);

	public abstract Point2D projToGeo(Point2D proj);

	public static double distanceMeters(double lon1, double lat1,
			double lon2, double lat2) {
		return Math.sqrt(distanceMeters2(lon1, lat1, lon2, lat2));
	}

	public static double distanceMeters(Point2D p1, Point2D p2) {
		return distanceMeters(p1.getX(), p1.getY(), p2.getX(), p2.getY());
	}

	public static double distanceMeters2(double lon1, double lat1,
			double lon2, double lat2) {
		return distanceMeters2Rad(Math.toRadians(lon1), Math.toRadians(lat1),
				Math.toRadians(lon2), Math.toRadians(lat2));
	}

	/**
	 * Ellipsoid semi-major axis in meters.
	 */
	private static final double semiAxisA = 6378137.000;
	/** Squared eccentricity of the ellipsoid */
	private static final double flatnessSquare = 0.0066943799901413165;
	/**
	 * Equals 1 minus flatnessSquare; it shortens the polar axis in the z coordinate below.
	 */
	private static final double flattenedSquare = 0.9933056200098587;

	// Squared distance between the two points converted to earth-centered cartesian coordinates
	public static double distanceMeters2Rad(double geoX1, double geoY1,
			double geoX2, double geoY2) {
		// Prime-vertical radius of curvature at each latitude; it is largest at the poles and
		// equals semiAxisA at the equator.
		double N1 = semiAxisA
				/ Math.sqrt(1 - flatnessSquare * Math.sin(geoY1)
						* Math.sin(geoY1));
		double N2 = semiAxisA
				/ Math.sqrt(1 - flatnessSquare * Math.sin(geoY2)
						* Math.sin(geoY2));

		double x1 = N1 * Math.cos(geoY1) * Math.cos(geoX1);
		double y1 = N1 * Math.cos(geoY1) * Math.sin(geoX1);
		double z1 = N1 * flattenedSquare * Math.sin(geoY1);

		double x2 = N2 * Math.cos(geoY2) * Math.cos(geoX2);
		double y2 = N2 * Math.cos(geoY2) * Math.sin(geoX2);
		double z2 = N2 * flattenedSquare * Math.sin(geoY2);

		double dx = x1 - x2;
		double dy = y1 - y2;
		double dz = z1 - z2;
		// This is the chord through the ellipsoid, not the surface path, so it is slightly shorter
		// than the great-circle distance for far-apart points.
		return dx * dx + dy * dy + dz * dz;
	}

	public static double distanceMeters2(Point2D p1, Point2D p2) {
		return distanceMeters2(p1.getX(), p1.getY(), p2.getX(), p2.getY());
	}

	/**
	 * Assumes the point's coordinates are in radians.
	 */
	public static Point2D toDegrees(Point2D point) {
		return new Point2D.Double(Math.toDegrees(point.getX()), Math
				.toDegrees(point.getY()));
	}

	public static Point2D toRadians(Point2D point) {
		return new Point2D.Double(Math.toRadians(point.getX()), Math
				.toRadians(point.getY()));
	}

}

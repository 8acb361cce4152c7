package com.gallato.api.spatial;

/**
 * A route point: x is the longitude, y the latitude, z the height and m the distance along the
 * segment in meters.
 */
public interface ICoordinate {
	double getX();

	double getY();

	double getZ();

	/**
	 * Relative to the segment; add the segment's start offset to get the distance along the route.
	 */
	double getM();
}

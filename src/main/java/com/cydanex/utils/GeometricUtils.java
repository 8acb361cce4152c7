/*
 * Plane angle helpers: the projected length of a vector on an undirected line, and the direction
 * from one point to another in [0, 2π). That direction is measured from the second coordinate's
 * axis, because atan2 gets the first-coordinate difference as its y.
 */
package com.cydanex.utils;

public class GeometricUtils
{
	public static double projectVectorOntoLine(double vectorDirection, double lineDirection, double vectorLength)
	{
		// Directions 0 and 3π/4 fold to a diff of π/4, giving length·cos(π/4).
		double diff = Math.abs((lineDirection % (2 * Math.PI)) - (vectorDirection % (2 * Math.PI))) % Math.PI;
		if (diff > Math.PI/2.0)
			diff = Math.PI - diff;
		double res = Math.cos(diff)*vectorLength;
		return res;
	}
	
	/**
	 * Gets the angle resulting from starting at point 1 and traveling to point 2.
	 */
	public static double computeAngleFromPoints(
			double coord1_1,
			double coord1_2,
			double coord2_1,
			double coord2_2)
	{
		double angle = Math.atan2(
				coord2_1 - coord1_1,
				coord2_2 - coord1_2);
		if (angle < 0.0)
			angle += 2.0*Math.PI;
		return angle;
	}
}

/*
 * Coordinates read one at a time by index, with their count.
 */
package com.gallato.api.spatial;

public interface ICoordinateSequence {
	int size();

	ICoordinate getCoordinate(int index);
}

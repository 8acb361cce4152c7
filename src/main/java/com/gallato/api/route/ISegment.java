/*
 * A segment's points, as a coordinate sequence read by index.
 */
package com.gallato.api.route;

import com.gallato.api.spatial.ICoordinateSequence;

public interface ISegment {
	ICoordinateSequence getCoordinates();
}

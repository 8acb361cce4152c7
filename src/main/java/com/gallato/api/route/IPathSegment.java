package com.gallato.api.route;

/**
 * A segment placed on a route: its points' distances are counted from the start offset.
 */
public interface IPathSegment {
	ISegment getSegment();

	/**
	 * Distance along the route of the segment's M = 0, so a point lies at start offset + M.
	 */
	double getStartOffset();
}

package com.gallato.api.route;

import com.gallato.api.spatial.ICoordinate;

import java.util.List;
import java.util.UUID;

public interface IPathRoute {
	UUID getId();

	/**
	 * Each segment has its own start offset; offsets passed to locateAlong are distances along the
	 * route.
	 */
	List<? extends IPathSegment> getSegments();

	/**
	 * The coordinate at the given distance along the route, null off the route.
	 */
	ICoordinate locateAlong(double offset);
}

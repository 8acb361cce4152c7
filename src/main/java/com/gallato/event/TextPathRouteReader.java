package com.gallato.event;

import com.cydanex.autolog.Logger;
import com.gallato.api.route.IPathRoute;
import com.gallato.api.route.IPathSegment;
import com.gallato.api.route.ISegment;
import com.gallato.api.spatial.ICoordinate;
import com.gallato.api.spatial.ICoordinateSequence;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Reads path routes from a text file. Blank lines and lines starting with '#' are skipped;
 * "route &lt;uuid&gt;" starts a route, "segment &lt;start offset&gt;" a segment of it, and every
 * other line is a point of the segment: "&lt;lon&gt; &lt;lat&gt; &lt;height&gt; &lt;distance along
 * the segment&gt;", in increasing distance.
 */
public class TextPathRouteReader {
	private static final Logger logger = Logger.getLogger(TextPathRouteReader.class);

	/**
	 * Returns null when the file can't be read or parsed.
	 */
	public static List<IPathRoute> buildRoutes(URL url) {
		// Either every route in the file or null; a partial list is never returned.
		List<IPathRoute> routes = new ArrayList<IPathRoute>();
		// Read as UTF-8 whatever the platform charset is.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"))) {
			PathRoute route = null;
			PathSegment segment = null;
			String line;
			while ((line = br.readLine()) != null) {
				// Trimming first keeps leading blanks from making an empty first field; a blank
				// line still gives one empty field.
				String[] f = line.trim().split("\\s+");
				if (f[0].isEmpty() || f[0].startsWith("#")) continue;
				if (f[0].equals("route")) {
					// A bad UUID or a missing field throws, and the whole read yields null.
					route = new PathRoute(UUID.fromString(f[1]));
					routes.add(route);
				} else if (f[0].equals("segment")) {
					segment = new PathSegment(Double.parseDouble(f[1]));
					// A segment before any route meets a null route and throws; the read then
					// yields null.
					route.segments.add(segment);
				} else {
					// Points go to the last segment seen, even after a new "route" line, so they
					// land in the previous route's last segment. Fields after the fourth are
					// ignored.
					segment.points.add(new Coordinate(Double.parseDouble(f[0]), Double.parseDouble(f[1]),
							Double.parseDouble(f[2]), Double.parseDouble(f[3])));
				}
			}
		} catch (IOException | RuntimeException e) {
			logger.error("Cannot read routes from " + url + ": " + e);
			return null;
		}
		return routes;
	}

	private static final class Coordinate implements ICoordinate {
		private final double x, y, z, m;

		Coordinate(double x, double y, double z, double m) {
			this.x = x; this.y = y; this.z = z; this.m = m;
		}

		public double getX() { return x; }
		public double getY() { return y; }
		public double getZ() { return z; }
		public double getM() { return m; }
	}

	private static final class PathSegment implements IPathSegment, ISegment, ICoordinateSequence {
		private final double startOffset;
		private final List<Coordinate> points = new ArrayList<Coordinate>();

		PathSegment(double startOffset) {
			this.startOffset = startOffset;
		}

		public ISegment getSegment() { return this; }
		public double getStartOffset() { return startOffset; }
		public ICoordinateSequence getCoordinates() { return this; }
		public int size() { return points.size(); }
		public ICoordinate getCoordinate(int index) { return points.get(index); }
	}

	private static final class PathRoute implements IPathRoute {
		private final UUID id;
		private final List<PathSegment> segments = new ArrayList<PathSegment>();

		PathRoute(UUID id) {
			this.id = id;
		}

		public UUID getId() { return id; }
		public List<PathSegment> getSegments() { return segments; }

		/**
		 * Interpolates between the two points around the offset; the result's M is the offset.
		 */
		public ICoordinate locateAlong(double offset) {
			for (PathSegment s : segments) {
				// The offset taken as a distance within this segment.
				double along = offset - s.startOffset;
				// A segment with fewer than two points never matches.
				for (int i = 1; i < s.points.size(); i++) {
					Coordinate a = s.points.get(i - 1), b = s.points.get(i);
					// The first pair containing the distance wins, so at a point shared by two
					// pairs or segments the earlier one is used.
					if (along >= a.m && along <= b.m) {
						// Between M = 100 and M = 200, a distance of 150 gives f = 0.5. Equal Ms
						// give f = 0 rather than dividing by zero.
						double f = b.m > a.m ? (along - a.m) / (b.m - a.m) : 0;
						// M is the route offset, not the distance within the segment.
						return new Coordinate(a.x + f * (b.x - a.x), a.y + f * (b.y - a.y), a.z + f * (b.z - a.z), offset);
					}
				}
			}
			// Before the first point, past the last one, in a gap between segments, or for NaN.
			return null;
		}
	}
}

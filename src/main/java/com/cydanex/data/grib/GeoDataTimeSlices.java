/*
 * Keeps grids ordered by time and answers a time query by blending the nearest grids before and
 * after it. At either end of the series it instead returns the single nearest grid if that lies
 * within 30 minutes, and otherwise null.
 */
package com.cydanex.data.grib;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class GeoDataTimeSlices implements IGeoData {

	/**
	 * Search key carrying only a time, so the time-ordered set can be split at any instant.
	 */
	private static final class TimeProbe implements IGeoDataAt {

		private final long time;

		TimeProbe(long time) {
			this.time = time;
		}

		public final long getTime() {
			return time;
		}

		public final float getData(double lon, double lat) {
			return Float.NaN;
		}

	}

	private static final class GeoDataInterpolated implements IGeoDataAt {

		private final long time;
		private final IGeoDataAt later;
		private final IGeoDataAt earlier;
		private final float weight;

		GeoDataInterpolated(long time, IGeoDataAt later, IGeoDataAt earlier) {
			this.time = time;
			this.later = later;
			this.earlier = earlier;
			// Share given to the later grid: earlier at 0 h, later at 6 h and a query at 2 h gives
			// 1/3. A query exactly on the later time gives 1.
			this.weight = 1F * (time - earlier.getTime()) / (later.getTime() - earlier.getTime());
		}

		public final long getTime() {
			return time;
		}

		public final float getData(double lon, double lat) {
			return weight * later.getData(lon, lat) + (1 - weight) * earlier.getData(lon, lat);
		}

	}

	private static final Comparator<IGeoDataAt> timeComparator = new Comparator<IGeoDataAt>() {

		public final int compare(IGeoDataAt o1, IGeoDataAt o2) {
			long time1 = o1.getTime();
			long time2 = o2.getTime();
			
			if (time1 < time2)
				return -1;
			if (time1 > time2)
				return 1;
			return 0;
		}

	};

	public static final long maxTimeSnapDist = 30 * 60 * 1000;

	/**
	 * Ordered only by time, so adding a grid whose time equals one already held leaves the
	 * existing grid in place.
	 */
	private SortedSet<IGeoDataAt> slices = new TreeSet<IGeoDataAt>(timeComparator);

	public void add(IGeoDataAt data) {
		slices.add(data);
	}

	public void addAll(Collection<IGeoDataAt> data) {
		slices.addAll(data);
	}

	public void clear() {
		slices.clear();
	}

	public IGeoDataAt getDataAt(long time) {
		TimeProbe probe = new TimeProbe(time);
		SortedSet<IGeoDataAt> tailSet = slices.tailSet(probe);
		SortedSet<IGeoDataAt> headSet = slices.headSet(probe);
		IGeoDataAt next = tailSet.isEmpty() ? null : tailSet.first();
		IGeoDataAt prev = headSet.isEmpty() ? null : headSet.last();
		if (next != null) {
			if (prev != null)
				return new GeoDataInterpolated(time, next, prev);
			if (next.getTime() - time <= maxTimeSnapDist)
				return next;
		} else if (prev != null) {
			if (time - prev.getTime() <= maxTimeSnapDist)
				return prev;
		}
		return null;
	}

}

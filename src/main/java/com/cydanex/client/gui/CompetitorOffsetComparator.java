/*
 * Orders competitor ids by the offset of each competitor's current GPS reading, ascending, looking
 * each one up in the profile panel's race data; competitors without a reading sort after all
 * others.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.Competitor;

import java.util.Comparator;
import java.util.UUID;

final class CompetitorOffsetComparator implements Comparator {
	
	CompetitorOffsetComparator(MTProfilePanel canvas) {
		this.canvas = canvas;
	}

	public final int compare(Object o1, Object o2) {
		UUID competitor1 = (UUID) o1;
		UUID competitor2 = (UUID) o2;
		Competitor first = canvas.raceData.getCompetitorMap().get(competitor1);
		Competitor second = canvas.raceData.getCompetitorMap().get(competitor2);
		if ((first.getCurrentGPS() == null) && (second.getCurrentGPS() == null))
			return 0;

		// Only the first lacks a reading here, so it sorts last.
		if (first.getCurrentGPS() == null) {
			return 1;
		}

		if (second.getCurrentGPS() == null) {
			return -1;
		}
		return Double.valueOf(first.getCurrentGPS().offset).compareTo(
				Double.valueOf(second.getCurrentGPS().offset));
	}
	
	private MTProfilePanel canvas;

}

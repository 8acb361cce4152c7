/*
 * Pairs one race with one competitor and carries a settable route plus what Attachments provides.
 * Equality and hash use only race and competitor, so changing the route does not move the object
 * in a hash table.
 */
package com.gallato.clientmodule;

import com.cydanex.utils.Comparators;
import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;
import com.gallato.clientmodule.details.Attachments;

/**
 * A competitor in a race
 */
public class RaceCompetitor extends Attachments {
	private static final AttachmentKeys attachmentKeys = new AttachmentKeys();
	public static AttKey newAttKey() {
		return attachmentKeys.newKey();
	}

	private final Race race;
	private final Competitor competitor;
	
	protected RaceCompetitor(Race race, Competitor competitor) {
		this.race = race;
		this.competitor = competitor;
	}

	public Race getRace() {
		return race;
	}

	public Competitor getCompetitor() {
		return competitor;
	}

	/**
	 * Stays null until setRoute is called.
	 */
	private Route route = null;
	
	public void setRoute(Route route) {
		this.route = route;
	}

	public Route getRoute() {
		return route;
	}
	
	// for putting elements into hash tables
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof RaceCompetitor) {
			RaceCompetitor raceCompetitor = (RaceCompetitor)obj;
			if (Comparators.equalObjects(race, raceCompetitor.race) && Comparators.equalObjects(competitor, raceCompetitor.competitor)) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	@Override
	public int hashCode() {
		// XOR of the race and competitor hashes, with null taken as 0, covering the same two
		// fields as equals.
		return (race != null ? race.hashCode() : 0)  ^ (competitor != null ? competitor.hashCode() : 0);
	}
}

/*
 * A race within one event, mapping each competitor of that event to its RaceCompetitor. Entries
 * come from the constructor for competitors already in the event and from addedCompetitor, which
 * Event.addCompetitor calls for later ones.
 */
package com.gallato.clientmodule;

import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;
import com.gallato.clientmodule.details.IdBaseNamed;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A race
 */
public class Race extends IdBaseNamed {
	private static final AttachmentKeys attachmentKeys = new AttachmentKeys();
	public static AttKey newAttKey() {
		return attachmentKeys.newKey();
	}

	/**
	 * Keyed by the Competitor object, so lookups depend on Competitor's equals and hashCode.
	 */
	private final Map<Competitor, RaceCompetitor> raceCompetitors = new HashMap<Competitor, RaceCompetitor>();
	private final Event event;
	
	protected Race(UUID id, String name, Event event) {
		super(id, name);
		this.event = event;
		// add competitor attachments for competitors already in the event
		for (Competitor competitor: event.getCompetitorList()) {
			addedCompetitor(competitor);
		}
	}

	/**
	 * Replaces any existing entry for the same competitor with a fresh RaceCompetitor.
	 */
	protected void addedCompetitor(Competitor competitor) {
		raceCompetitors.put(competitor, new RaceCompetitor(this, competitor));
	}
	
	public Event getEvent() {
		return event;
	}
	
	public Collection<RaceCompetitor> getRaceCompetitorList() {
		return Collections.unmodifiableCollection(raceCompetitors.values());
	}
	
	public RaceCompetitor getRaceCompetitor(Competitor competitor) {
		return raceCompetitors.get(competitor);
	}
}

/*
 * Named, identified competitor whose short name, nationality and class are fixed at construction.
 * Event.addCompetitor builds instances and passes each one to the event's races. A static
 * AttachmentKeys instance, separate from those of the other model classes, hands out keys through
 * newAttKey.
 */
package com.gallato.clientmodule;

import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;
import com.gallato.clientmodule.details.IdBaseNamed;

import java.util.UUID;

/**
 * A competitor
 */
public class Competitor extends IdBaseNamed {
	private static final AttachmentKeys attachmentKeys = new AttachmentKeys();
	public static AttKey newAttKey() {
		return attachmentKeys.newKey();
	}
	
	private final String shortName;
	private final String nationality;
	private final CompetitorClass competitorClass;
	
	protected Competitor(UUID id, String name, String shortName, String nationality, CompetitorClass competitorClass) {
		super(id, name);
		this.shortName = shortName;
		this.nationality = nationality;
		this.competitorClass = competitorClass;
	}
	
	public CompetitorClass getCompetitorClass() {
		return competitorClass;
	}
	
	public String getShortName() {
		return shortName;
	}
	
	public String getNationality() {
		return nationality;
	}
}

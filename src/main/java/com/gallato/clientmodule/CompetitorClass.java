/*
 * Named, identified category of competitors, built by Event.addCompetitorClass; its own static
 * AttachmentKeys instance issues keys through newAttKey.
 */
package com.gallato.clientmodule;

import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;
import com.gallato.clientmodule.details.IdBaseNamed;

import java.util.UUID;

/**
 * A competitor class
 */
public class CompetitorClass extends IdBaseNamed {
	private static final AttachmentKeys attachmentKeys = new AttachmentKeys();
	public static AttKey newAttKey() {
		return attachmentKeys.newKey();
	}

	protected CompetitorClass(UUID id, String name) {
		super(id, name);
	}
}

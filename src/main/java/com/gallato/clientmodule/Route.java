/*
 * Named, identified route built by Event.addRoute and assignable to a RaceCompetitor; its static
 * AttachmentKeys instance issues keys through newAttKey.
 */
package com.gallato.clientmodule;

import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;
import com.gallato.clientmodule.details.IdBaseNamed;

import java.util.UUID;

/**
 * A route
 */
public class Route extends IdBaseNamed {
	private static final AttachmentKeys attachmentKeys = new AttachmentKeys();
	public static AttKey newAttKey() {
		return attachmentKeys.newKey();
	}

	protected Route(UUID id, String name) {
		super(id, name);
	}

}

/*
 * Attachment-carrying object identified by a UUID; equality and hash code use only the UUID, so
 * instances sharing one match as map keys.
 */
package com.gallato.clientmodule.details;

import java.util.UUID;

public class IdBase extends Attachments {

	protected IdBase(UUID uuid) {
		this.uuid = uuid;
	}

	private final UUID uuid;

	public UUID getId() {
		return uuid;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof IdBase && uuid.equals(((IdBase)obj).uuid))
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		return uuid.hashCode();
	}

}

/*
 * Adds an optional name to a UUID-identified object; toString shows that name, or the UUID text
 * when the name is null.
 */
package com.gallato.clientmodule.details;

import java.util.UUID;

public class IdBaseNamed extends IdBase {

	private final String name;

	public IdBaseNamed(UUID uuid, String name) {
		super(uuid);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return (name != null ? name : getId().toString());
	}

}

/*
 * Option holding a UUID in its standard text form; a null value means not set, and no default
 * exists.
 */
package com.cydanex.utils.programparameters;

import java.util.UUID;

public class UUIDParameter extends Parameter
{
	private UUID uuid = null;

	public UUIDParameter (String key, String help, boolean required)
	{
		super (key, help, required);
	}

	public UUID getUUID ()
	{
		return uuid;
	}

	@Override
	public boolean isSet ()
	{
		return uuid != null;
	}

	@Override
	public String parse (String option)
	{
		try {
			uuid = UUID.fromString (option);
			return null;
		} catch (Exception err) {
			return "Illegal UUID syntax: " + option;
		}
	}

	@Override
	public String valueAsString ()
	{
		return uuid != null ? uuid.toString() : "null";
	}
}

/*
 * Base for typed command-line options; it holds the key, help text and required flag, and
 * subclasses define parsing, set state and display, with parse returning null on success or an
 * error message.
 */
package com.cydanex.utils.programparameters;

public abstract class Parameter
{
	private final String key;
	private final String help;
	private final boolean required;

	public Parameter (String key, String help, boolean required)
	{
		this.key = key;
		// The ' (required)' suffix comes after any default or choices text that a subclass
		// constructor put into help.
		this.help = required ? help + " (required)" : help;
		this.required = required;
	}

	public String getKey ()
	{
		return key;
	}

	public String getHelp ()
	{
		return help;
	}

	public boolean isRequired ()
	{
		return required;
	}

	public abstract String parse (String value);

	public abstract boolean isSet ();

	public abstract String valueAsString ();

	@Override
	public String toString ()
	{
		return getKey() + "=" + valueAsString ();
	}
}

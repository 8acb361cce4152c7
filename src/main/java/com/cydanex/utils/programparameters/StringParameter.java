/*
 * Option holding a string that may be allowed to be empty; a null value means not set.
 */
package com.cydanex.utils.programparameters;

public class StringParameter extends Parameter
{
	private String value = null;
	private final boolean allowEmpty;

	public StringParameter (String key, String help, boolean allowEmpty, boolean required)
	{
		super (key, help, required);
		this.allowEmpty = allowEmpty;
	}

	public StringParameter (String key, String help, boolean allowEmpty, String defaultValue)
	{
		super (key, help + " (default:~" + defaultValue + ")", false);
		this.allowEmpty = allowEmpty;
		value = defaultValue;
	}

	public String getString ()
	{
		return value;
	}

	@Override
	public boolean isSet ()
	{
		return value != null;
	}

	@Override
	public String parse (String option)
	{
		// Nothing is trimmed, so text made only of spaces counts as non-empty.
		if (option.isEmpty() && !allowEmpty)
			return "Expecting non-empty string";
		value = option;
		return null;
	}

	@Override
	public String valueAsString ()
	{
		if (value == null)
			return "not set";
		// The quotes make an empty value show as '' rather than nothing.
		return '\'' + value + '\'';
	}
}

/*
 * Option whose value must be one of a fixed list of words, matched ignoring case and stored as the
 * index into that list.
 */
package com.cydanex.utils.programparameters;

import com.cydanex.utils.StringUtils;

public class ChoiceParameter extends Parameter
{
	private final String[] choices;
	private int choice;

	public ChoiceParameter (String key, String help, boolean required, String ... choices)
	{
		super (key, help + " (choices: " + StringUtils.merge (choices, ",") + ")", required);
		this.choices = choices;
		choice = -1;
	}

	public ChoiceParameter (String key, String help, String ... choices)
	{
		// With no required flag, the first choice is the default, so choice starts at 0 and the
		// parameter already counts as set.
		super (key, help + " (choices: " + StringUtils.merge (choices, ",") + ", default: " + choices[0] + ")", false);
		this.choices = choices;
		choice = 0;
	}

	public int getChoice ()
	{
		return choice;
	}

	@Override
	public boolean isSet ()
	{
		return choice >= 0;
	}

	@Override
	public String parse (String value)
	{
		int i;
		for (i = 0; i < choices.length; i++)
			if (choices[i].equalsIgnoreCase (value)) {
				// The first case-insensitive match wins, and a failed parse leaves the earlier
				// choice unchanged.
				choice = i;
				return null;
			}
		return "Illegal value '" + value + "'";
	}

	@Override
	public String valueAsString ()
	{
		return choices[choice];
	}
}

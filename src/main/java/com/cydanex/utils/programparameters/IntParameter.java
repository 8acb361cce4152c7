/*
 * Option holding one int within an inclusive range; hasValue tracks the set state because every
 * int is a possible value.
 */
package com.cydanex.utils.programparameters;

public class IntParameter extends Parameter
{
	private final int min;
	private final int max;
	private int value;
	private boolean hasValue;

	public IntParameter (String key, String help, int minimum, int maximum, boolean required)
	{
		super (key, help, required);
		min = minimum;
		max = maximum;
		// The value stays 0 until a successful parse.
		hasValue = false;
	}

	public IntParameter (String key, String help, int minimum, int maximum, int defaultValue)
	{
		super (key, help + " (default:~" + defaultValue + ")", false);
		min = minimum;
		max = maximum;
		value = defaultValue;
		hasValue = true;
	}

	public int getInt ()
	{
		return value;
	}

	@Override
	public boolean isSet ()
	{
		return hasValue;
	}

	@Override
	public String parse (String option)
	{
		// Check if a number
		int number;
		try {
			number = Integer.parseInt (option);
		} catch (NumberFormatException err) {
			return "Expecting integer, got '" + option + "'";
		}
		// For example, with range 1..10 the input 11 returns 'Illegal value 11 (must be in
		// [1,10])'.
		if (number < min || number > max) {
			String errMsg = "Illegal value " + number;
			// A bound of Integer.MAX_VALUE or Integer.MIN_VALUE means no bound on that side, so it
			// is left out of the message.
			if (max == Integer.MAX_VALUE)
				return errMsg + " (must be " + min + " or larger)";
			if (min == Integer.MIN_VALUE)
				return errMsg + " (must be " + max + " or smaller)";
			return errMsg + " (must be in [" + min + "," + max + "])";
		}
		// The value is stored only after it passes validation, so a rejected input keeps the
		// previous value.
		value = number;
		hasValue = true;
		return null;
	}

	@Override
	public String valueAsString ()
	{
		return Integer.toString (value);
	}
}

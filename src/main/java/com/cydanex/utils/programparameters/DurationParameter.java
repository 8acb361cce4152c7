/*
 * Option holding a Duration parsed from text and checked against an inclusive minimum and maximum;
 * a null duration means not set.
 */
package com.cydanex.utils.programparameters;

import com.cydanex.utils.Duration;

public class DurationParameter extends Parameter
{
	private Duration duration;
	private Duration minimum;
	private Duration maximum;

	public DurationParameter (String key, String help, Duration minimum, Duration maximum, boolean required)
	{
		super (key, help, required);
		duration = null;
		this.minimum = minimum;
		this.maximum = maximum;
	}

	public DurationParameter (String key, String help, Duration minimum, Duration maximum, Duration defaultDuration)
	{
		super (key, help + " (default:~" + defaultDuration + ")", false);
		duration = defaultDuration;
		this.minimum = minimum;
		this.maximum = maximum;
	}

	public DurationParameter (String key, String help, Duration defaultDuration)
	{
		// Without explicit bounds, any duration from Duration.zero up to Duration.forever is
		// accepted.
		this (key, help, Duration.zero, Duration.forever, defaultDuration);
	}

	public Duration getDuration ()
	{
		return duration;
	}

	@Override
	public boolean isSet ()
	{
		return duration != null;
	}

	@Override
	public String parse (String value)
	{
		// Check for illegal duration syntax
		try {
			duration = Duration.parse (value);
		} catch (NumberFormatException exception) {
			// A syntax error reaches the user as the message of the NumberFormatException thrown
			// by Duration.parse.
			return exception.getMessage();
		}
		if (duration.compareTo (minimum) < 0 || duration.compareTo (maximum) > 0) {
			String errMsg = "Illegal duration " + duration;
			// When the upper bound is forever, only the lower bound is named in the message.
			if (maximum.equals (Duration.forever))
				return errMsg + " (must be " + minimum + " or larger)";
			if (minimum.equals (Duration.forever))
				return errMsg + " (must be " + maximum + " or smaller)";
			return errMsg + " (must be in [" + minimum + "," + maximum + "])";
		}
		return null;
	}

	@Override
	public String valueAsString ()
	{
		return duration.toString();
	}
}

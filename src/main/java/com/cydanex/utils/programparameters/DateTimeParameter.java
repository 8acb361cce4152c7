/*
 * Option holding a date and time written as yyyy-MM-dd HH:mm:ss, parsed and printed through one
 * shared SimpleDateFormat; a null date means not set.
 */
package com.cydanex.utils.programparameters;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeParameter extends Parameter
{
	private static final DateFormat format = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	private Date date;

	public DateTimeParameter (String key, String help, boolean required)
	{
		super (key, help, required);
		date = null;
	}

	public DateTimeParameter (String key, String help, Date defaultDate)
	{
		// The tilde keeps 'default:' and the date on one line when ProgramParameters wraps the
		// help text, which turns it into a space afterwards.
		super (key, help + " (default:~" + format.format (defaultDate) + ")", false);
		date = defaultDate;
	}

	public DateTimeParameter (String key, String help, String defaultDate) throws ParseException
	{
		// A default string that does not fit the pattern makes this constructor throw
		// ParseException.
		this (key, help, format.parse (defaultDate));
	}

	public DateTimeParameter (String key, String help)
	{
		super (key, help + " (default: now)", false);
		// The default is the moment of construction, not of argument parsing.
		date = new Date();
	}

	public Date getDate ()
	{
		return date;
	}

	@Override
	public boolean isSet ()
	{
		return date != null;
	}

	@Override
	public String parse (String value)
	{
		try {
			date = format.parse (value);
			return null;
		} catch (ParseException err) {
			// A failed parse leaves the previous date in place.
			return "Wrong date/time format: " + value;
		}
	}

	@Override
	public String valueAsString ()
	{
		if (date != null)
			return format.format (date);
		return "not set";
	}
}

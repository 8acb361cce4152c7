/*
 * Option holding a list of integers separated by spaces, commas or semicolons, each checked
 * against an inclusive range; joinInts formats the list for both the default help text and
 * valueAsString.
 */
package com.cydanex.utils.programparameters;

import com.cydanex.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class IntListParameter extends Parameter
{
	private final int min;
	private final int max;
	private final boolean allowEmpty;
	private List<Integer> ints;

	public IntListParameter (String key, String help, int minimum, int maximum, boolean allowEmpty, boolean required)
	{
		super (key, help, required);
		min = minimum;
		max = maximum;
		this.allowEmpty = allowEmpty;
		ints = Collections.emptyList();
	}

	public IntListParameter (String key, String help, int minimum, int maximum, boolean allowEmpty, List<Integer> defaultInts)
	{
		super (key, help + " (default:~" + joinInts (defaultInts) + ")", false);
		min = minimum;
		max = maximum;
		this.allowEmpty = allowEmpty;
		ints = CollectionUtils.getNonEmptyList (defaultInts);
	}

	public List<Integer> getInts ()
	{
		return ints;
	}

	@Override
	public boolean isSet ()
	{
		// With allowEmpty, the parameter counts as set even with no values, so a required one is
		// never reported missing.
		return allowEmpty || !ints.isEmpty();
	}

	@Override
	public String parse (String value)
	{
		int parsed;
		// A null value is handled like empty text.
		String line = value == null ? new String() : value.trim();
		if (line.isEmpty() && !allowEmpty)
			return "Expecting integer value(s)";
		// Each separator splits on its own, so '1,,2' yields '1', '' and '2'; the empty item is
		// skipped below.
		String[] items = line.split ("[ ,;]");
		ints = new ArrayList<> (items.length);
		for (String item : items) {
			// Skip empty items between adjacent separators
			if (item.trim().isEmpty())
				continue;
			try {
				if ((parsed = Integer.parseInt (item.trim())) < min || parsed > max) {
					String errMsg = "Illegal value " + parsed;
					// A bound of Integer.MAX_VALUE or Integer.MIN_VALUE means no bound on that
					// side, so it is left out of the message.
					if (max == Integer.MAX_VALUE)
						return errMsg + " (must be " + min + " or larger)";
					if (min == Integer.MIN_VALUE)
						return errMsg + " (must be " + max + " or smaller)";
					return errMsg + " (must be in [" + min + "," + max + "])";
				}
				ints.add (parsed);
			} catch (NumberFormatException err) {
				return "Illegal number format: " + item;
			}
		}
		return null;
	}

	@Override
	public String valueAsString ()
	{
		return joinInts (ints);
	}

	private static String joinInts (List<Integer> values)
	{
		if (values == null || values.isEmpty())
			return new String();
		Iterator<Integer> iter = values.iterator();
		if (values.size() == 1)
			return iter.next().toString();
		// Several values are joined with spaces inside double quotes, so [1,2,3] gives "1 2 3" and
		// reads back as one argument, while a single value stays unquoted.
		String result = "\"" + iter.next().toString();
		while (iter.hasNext())
			result += " " + iter.next();
		return result + "\"";
	}
}

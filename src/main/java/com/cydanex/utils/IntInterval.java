/*
 * Immutable closed integer interval that is empty when first exceeds last; its text shows
 * Integer.MIN_VALUE and MAX_VALUE as -inf and inf.
 */
package com.cydanex.utils;

public class IntInterval
{
	public static final int minusInfinity = Integer.MIN_VALUE;
	public static final int plusInfinity = Integer.MAX_VALUE;
	
	public IntInterval(int first, int last)
	{
		this.first = first;
		this.last = last;
	}
	
	private final int first;
	private final int last;
	
	public int getFirst()			{ return first; }
	public int getLast()			{ return last;	}
	public boolean isEmpty()		{ return (first > last); }
	
	/**
	 * Compares raw bounds, so empty intervals such as (3,1) and (5,2) are unequal.
	 */
	@Override
	public boolean equals(Object obj)
	{ 
		if ((obj == null) || !(obj instanceof IntInterval))
			return false;

		IntInterval rhs = (IntInterval) obj;
		return (first == rhs.first) && (last == rhs.last);
	}
	
	@Override
	public int hashCode()
	{
		return (first * 79) + last;
	}

	private static String formatBound(int i)
	{
		if (i == minusInfinity)
			return "-inf";
		if (i == plusInfinity)
			return "inf";
		return Integer.toString(i);
	}

	/**
	 * Also used by IntIntervals.toString; format(Integer.MIN_VALUE, 5) gives (-inf,5).
	 */
	public static String format(int i, int j)
	{
		return "(" + formatBound(i) + "," + formatBound(j) + ")";
	}
	
	@Override
	public String toString()
	{
		return format(first, last);
	}
}

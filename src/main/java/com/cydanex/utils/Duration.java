/*
 * Immutable time spans held as an amount and a unit, normalised on construction to the largest
 * unit that divides the amount exactly, so 90000 ms is stored as 90s. The Unit constants do the
 * conversions: toward larger units they truncate toward zero, and toward smaller ones they
 * saturate at the long limits instead of overflowing. Ordering, equality and hashing all go
 * through the millisecond value, so 1500us and 1ms are equal. parse and toString share the
 * suffixes from unitSuffix.
 */
package com.cydanex.utils;

public class Duration implements Comparable<Duration>
{
	/**
	 * convert(d, u) asks the source unit u to express d in this unit, so SECONDS.convert(2,
	 * MINUTES) runs MINUTES.toSeconds(2) and yields 120.
	 */
	public enum Unit
	{
		NANOSECONDS
		{
			@Override
			public final long toNanos(long d)		{ return d; }
			@Override
			public final long toMicros(long d)		{ return d / 1000; }
			@Override
			public final long toMillis(long d)		{ return d / 1000000; }
			@Override
			public final long toSeconds(long d)		{ return d / 1000000000; }
			@Override
			public final long toMinutes(long d)		{ return d / 1000000000 / 60; }
			@Override
			public final long toHours(long d)		{ return d / 1000000000 / 3600; }
			@Override
			public final long toDays(long d)		{ return d / 1000000000 / 86400; }
			@Override
			public final long convert(long d, Unit u)	{ return u.toNanos(d); }
		},
		
		MICROSECONDS
		{
			// Each limit is Long.MAX_VALUE divided by the multiplier, here 9223372036854775807 /
			// 1000 = 9223372036854775, the largest amount whose product still fits.
			@Override
			public final long toNanos(long d)		{ return multiplyClamped(d, 1000, 9223372036854775L); }
			@Override
			public final long toMicros(long d)		{ return d; }
			@Override
			public final long toMillis(long d)		{ return d / 1000; }			
			@Override
			public final long toSeconds(long d)		{ return d / 1000000; }
			@Override
			public final long toMinutes(long d)		{ return d / 1000000 / 60; }
			@Override
			public final long toHours(long d)		{ return d / 1000000 / 3600; }
			@Override
			public final long toDays(long d)		{ return d / 1000000 / 86400; }
			@Override
			public final long convert(long d, Unit u)	{ return u.toMicros(d); }		
		},
		
		MILLISECONDS
		{
			@Override
			public final long toNanos(long d)		{ return multiplyClamped(d, 1000000, 9223372036854L); }
			@Override
			public final long toMicros(long d)		{ return multiplyClamped(d, 1000, 9223372036854775L); }
			@Override
			public final long toMillis(long d)		{ return d; }
			@Override
			public final long toSeconds(long d)		{ return d / 1000; }
			@Override
			public final long toMinutes(long d)		{ return d / 1000 / 60; }
			@Override
			public final long toHours(long d)		{ return d / 1000 / 3600; }
			@Override
			public final long toDays(long d)		{ return d / 1000 / 86400; }
			@Override
			public final long convert(long d, Unit u)	{ return u.toMillis(d); }				
		},
		
		SECONDS
		{
			@Override
			public final long toNanos(long d)		{ return multiplyClamped(d, 1000000000, 9223372036L); }
			@Override
			public final long toMicros(long d)		{ return multiplyClamped(d, 1000000, 9223372036854L); }
			@Override
			public final long toMillis(long d)		{ return multiplyClamped(d, 1000, 9223372036854775L); }
			@Override
			public final long toSeconds(long d)		{ return d; }
			@Override
			public final long toMinutes(long d)		{ return d / 60; }
			@Override
			public final long toHours(long d)		{ return d / 60 / 60; }
			@Override
			public final long toDays(long d)		{ return d / 60 / 60 / 24; }
			@Override
			public final long convert(long d, Unit u)	{ return u.toSeconds(d); }				
		},
		
		MINUTES
		{
			// The multiplier is built in long because 1000000000 * 60 does not fit an int. The
			// limit 153722867 is Long.MAX_VALUE / 60000000000 rounded down.
			@Override
			public final long toNanos(long d)		{ return multiplyClamped(d, 1000000000L * 60, 153722867); }
			@Override
			public final long toMicros(long d)		{ return multiplyClamped(d, 1000000 * 60, 153722867280L); }
			@Override
			public final long toMillis(long d)		{ return multiplyClamped(d, 1000 * 60, 153722867280912L); }
			@Override
			public final long toSeconds(long d)		{ return multiplyClamped(d, 60, 153722867280912930L); }
			@Override
			public final long toMinutes(long d)		{ return d; }
			@Override
			public final long toHours(long d)		{ return d / 60; }
			@Override
			public final long toDays(long d)		{ return d / 60 / 24; }
			@Override
			public final long convert(long d, Unit u)	{ return u.toMinutes(d); }
		},
		
		HOURS
		{
			@Override
			public final long toNanos(long d)		{ return multiplyClamped(d, 1000000000L * 60 * 60, 2562047); }
			@Override
			public final long toMicros(long d)		{ return multiplyClamped(d, 1000000L * 60 * 60, 2562047788L); }
			@Override
			public final long toMillis(long d)		{ return multiplyClamped(d, 1000 * 60 * 60, 2562047788015L); }
			@Override
			public final long toSeconds(long d)		{ return multiplyClamped(d, 60 * 60, 2562047788015215L); }
			@Override
			public final long toMinutes(long d)		{ return multiplyClamped(d, 60, 153722867280912930L); }
			@Override
			public final long toHours(long d)		{ return d; }
			@Override
			public final long toDays(long d)		{ return d / 24; }
			@Override
			public final long convert(long d, Unit u)	{ return u.toHours(d); }
		},
		
		DAYS
		{
			@Override
			public final long toNanos(long d)		{ return multiplyClamped(d, 1000000000L * 60 * 60 * 24, 106751); }
			@Override
			public final long toMicros(long d)		{ return multiplyClamped(d, 1000000L * 60 * 60 * 24, 106751991); }
			@Override
			public final long toMillis(long d)		{ return multiplyClamped(d, 1000 * 60 * 60 * 24, 106751991167L); }
			@Override
			public final long toSeconds(long d)		{ return multiplyClamped(d, 60 * 60 * 24, 106751991167300L); }
			@Override
			public final long toMinutes(long d)		{ return multiplyClamped(d, 60 * 24, 6405119470038038L); }
			@Override
			public final long toHours(long d)		{ return multiplyClamped(d, 24, 384307168202282325L); }
			@Override
			public final long toDays(long d)		{ return d; }
			@Override
			public final long convert(long d, Unit u)	{ return u.toDays(d); }
		};
		
		/**
		 * Returns Long.MAX_VALUE above the limit, Long.MIN_VALUE below its negation, and the exact
		 * product otherwise. Callers must pass floor(Long.MAX_VALUE / mult) as the limit for that
		 * product to stay in range. For example, SECONDS.toMillis(9223372036854776) exceeds
		 * 9223372036854775 and returns Long.MAX_VALUE.
		 */
		static long multiplyClamped(long val, long mult, long maxForLowerBitsIfHigherIsZero)
		{
			if (val > maxForLowerBitsIfHigherIsZero)
				return Long.MAX_VALUE;
			if (val < -maxForLowerBitsIfHigherIsZero)
				return Long.MIN_VALUE;
			return val * mult;
		}
		
		/**
		 * Every constant overrides all eight methods, so these bodies serve only as declarations
		 * that make the methods callable on Unit.
		 */
		public long convert(long value, Unit fromUnit)			{ throw new AbstractMethodError(); }
		public long toNanos(long value)							{ throw new AbstractMethodError(); }
		public long toMicros(long value)						{ throw new AbstractMethodError(); }
		public long toMillis(long value)						{ throw new AbstractMethodError(); }
		public long toSeconds(long value)						{ throw new AbstractMethodError(); }
		public long toMinutes(long value)						{ throw new AbstractMethodError(); }
		public long toHours(long value)							{ throw new AbstractMethodError(); }
		public long toDays(long value)							{ throw new AbstractMethodError(); }
	}
	
	public static final Duration zero = new Duration(0, Unit.SECONDS);
	/**
	 * DAYS at Long.MAX_VALUE does not normalise further, and any conversion of it to a smaller
	 * unit saturates, so inMillis() returns Long.MAX_VALUE.
	 */
	public static final Duration forever = new Duration(Long.MAX_VALUE, Unit.DAYS);

	/**
	 * The checks run in order from nanoseconds upward, and each one fires only while the amount
	 * divides evenly. So 3600000000000 ns steps through us, ms, s and m to end as 1h, and 86400 s
	 * ends as 1d.
	 */
	public Duration(long amount, Unit unit)
	{
		// Zero of any unit is stored as 0 seconds, so its text is always 0s.
		if (amount == 0)
			unit = Unit.SECONDS;
		else
		{
			if (unit == Unit.NANOSECONDS && (amount % 1000) == 0)
			{
				unit = Unit.MICROSECONDS;
				amount /= 1000;
			}
			if (unit == Unit.MICROSECONDS && (amount % 1000) == 0)
			{
				unit = Unit.MILLISECONDS;
				amount /= 1000;				
			}
			if (unit == Unit.MILLISECONDS && (amount % 1000) == 0)
			{
				unit = Unit.SECONDS;
				amount /= 1000;
			}
			if (unit == Unit.SECONDS && (amount % 60) == 0)
			{
				unit = Unit.MINUTES;
				amount /= 60;
			}
			if (unit == Unit.MINUTES && (amount % 60) == 0)
			{
				unit = Unit.HOURS;
				amount /= 60;
			}
			if (unit == Unit.HOURS && (amount % 24) == 0)
			{
				unit = Unit.DAYS;
				amount /= 24;
			}
		}
		this.amount = amount;
		this.unit = unit;
	}
	
	private final long amount;
	private final Unit unit;
	
	/**
	 * The target unit dispatches back to the toX method of this.unit, truncating toward larger
	 * units and saturating toward smaller ones.
	 */
	public long to(Unit unit)
	{
		return unit.convert(amount, this.unit);
	}
	
	public long inMillis()
	{
		return to(Unit.MILLISECONDS);
	}
	
	/**
	 * Comparison uses truncated milliseconds, so 999us equals zero, and every span of
	 * Long.MAX_VALUE ms or more, forever included, compares equal.
	 */
	@Override
	public int compareTo(Duration rhs)
	{
		return Comparators.compareLongs(inMillis(), rhs.inMillis());
	}

	@Override
	public boolean equals(Object obj)
	{
		if ((obj != null) && (obj instanceof Duration))
		{
			if (compareTo((Duration) obj) == 0)
				return true;
			return false;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		long ms = inMillis();
		int res = (int) (ms ^ (ms >>> 32));
		return res;
	}

	/**
	 * Prints the normalised form: new Duration(120, Unit.SECONDS) prints 2m, which parse reads
	 * back as an equal value.
	 */
	@Override
	public String toString()
	{
		return "" + amount + unitSuffix(unit);
	}
	
	/**
	 * Works in milliseconds, so sub-millisecond parts are dropped. 10s scaled by 0.25 gives 2500
	 * ms, which stays in milliseconds because 2500 is not a multiple of 1000.
	 */
	public Duration scale(float factor)
	{
		return new Duration((long) (inMillis() * factor), Unit.MILLISECONDS);
	}
	
	public static Duration parse(String str) throws NumberFormatException
	{
		final Unit unit;
		// The two-letter suffixes are tested before s, which they also end with, so 5ms is read as
		// milliseconds and not as seconds with amount 5m.
		if (str.endsWith("ns"))
			unit = Unit.NANOSECONDS;
		else if (str.endsWith("us"))
			unit = Unit.MICROSECONDS;
		else if (str.endsWith("ms"))
			unit = Unit.MILLISECONDS;
		else if (str.endsWith("s"))
			unit = Unit.SECONDS;
		else if (str.endsWith("m"))
			unit = Unit.MINUTES;
		else if (str.endsWith("h"))
			unit = Unit.HOURS;
		else if (str.endsWith("d"))
			unit = Unit.DAYS;
		else
			throw new NumberFormatException("Missing or illegal time unit");
		
		int suffixlen = unitSuffix(unit).length();
		if (suffixlen == str.length())
			throw new NumberFormatException("Missing duration");
		
		String amountstr = str.substring(0, str.length() - suffixlen);
		// Long.parseLong throws NumberFormatException for text such as 1.5 or a leading space, and
		// that exception reaches the caller as declared.
		final long amount = Long.parseLong(amountstr);
		
		// A leading minus parses, so -5s reaches this check and is refused.
		if (amount < 0)
			throw new NumberFormatException("Illegal duration " + amount);
		
		return new Duration(amount, unit);
	}
	
	/**
	 * Must stay in step with the endsWith tests in parse. Every constant has a case, so the
	 * trailing return is not reached for any of the seven units.
	 */
	private static String unitSuffix(Unit unit)
	{
		switch (unit)
		{
		case MICROSECONDS:
			return "us";
		case MILLISECONDS:
			return "ms";
		case MINUTES:
			return "m";
		case NANOSECONDS:
			return "ns";
		case DAYS:
			return "d";
		case HOURS:
			return "h";
		case SECONDS:
			return "s";
		}
		return null;
	}
}

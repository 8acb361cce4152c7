/*
 * Immutable integer sets kept as sorted, non-overlapping closed intervals, stored as first/last
 * pairs in boundaries with only the first length entries in use. union, intersection and subtract
 * each walk both inputs once in order and write into lhs.length + rhs.length slots. Each then
 * wraps the filled prefix without copying, while asArray hands out a trimmed copy.
 * Integer.MIN_VALUE and MAX_VALUE act as infinities, and union joins touching intervals, so (1,3)
 * with (4,6) becomes (1,6).
 */
package com.cydanex.utils;

public class IntIntervals
{
	public static final IntIntervals empty = new IntIntervals(null, 0);
	public static final IntIntervals all = new IntIntervals(IntInterval.minusInfinity, IntInterval.plusInfinity);
	
	private IntIntervals(int[] boundaries, int length)
	{
		this.boundaries = boundaries;
		this.length = length;
	}
	
	/**
	 * Reversed bounds give the empty set with a null array, and every method checks length before
	 * reading boundaries.
	 */
	public IntIntervals(int first, int last)
	{
		this(
				(first <= last)?new int[] { first, last }:null,
				(first <= last)?2:0);
	}

	public IntIntervals(IntInterval interval)
	{
		this(interval.getFirst(), interval.getLast());
	}

	private final int[] boundaries;
	private final int length;
	
	public boolean isEmpty()
	{ 
		return (length == 0);
	}

	public int size()
	{
		return length / 2;
	}

	public int[] asArray()
	{
		if (length == 0)
			return null;
		return java.util.Arrays.copyOf(boundaries, length);
	}
	
	public int count()
	{
		return length / 2;
	}
	
	/**
	 * Sums in long, casting before the subtraction: all has width 2147483647 - (-2147483648) + 1 =
	 * 4294967296, which does not fit an int.
	 */
	public long totalWidth()
	{
		long total = 0;
		for (int i = 0; i < length; i += 2)
			total += (long) boundaries[i + 1] - boundaries[i] + 1;
		return total;
	}
	
	/**
	 * With boundaries {1,3,7,9}, value 8 passes 1, exceeds 3, passes 7 and stops at i=3 under 9,
	 * so the odd i yields (7,9). Value 5 stops at i=2 before 7, and the even i yields null.
	 */
	public IntInterval enclosing(int value)
	{
		int i = 0;
		while ((i != length) && (value >= boundaries[i]))
		{
			++i;
			if (value <= boundaries[i])
				break;
			++i;
		}
		if ((i % 2) == 0)
			return null;

		return new IntInterval(boundaries[i-1], boundaries[i]); 
	}
	
	public boolean contains(int value)
	{
		return enclosing(value) != null;
	}
	
	public IntInterval peekHead()
	{
		if (isEmpty())
			return null;
		return new IntInterval(boundaries[0], boundaries[1]);
	}
	
	public IntInterval peekTail()
	{
		if (isEmpty())
			return null;
		return new IntInterval(boundaries[length - 2], boundaries[length - 1]);
	}
	
	public static IntIntervals union(IntIntervals lhs, IntIntervals rhs)
	{
		// An empty side returns the other operand instance itself.
		if (rhs.length == 0)
			return lhs;
		if (lhs.length == 0)
			return rhs;
		
		// curfirst > curlast (0 > -1) means no run is open yet. A run is written out only when the
		// next interval starts beyond curlast + 1.
		int lhs_i = 0, rhs_i = 0, res_i = 0, curfirst = 0, curlast = -1;
		int[] res_boundaries = new int[lhs.length + rhs.length];
		
	outer:
		while (true)
		{
			// After the first run opens, one of these three loops consumes every remaining
			// interval in order of first bound and leaves only through break outer.
			if (curfirst <= curlast)
			{
				if (lhs_i == lhs.length)
				{
					while (true)
					{
						// Stopping at plusInfinity keeps curlast + 1 from wrapping to
						// Integer.MIN_VALUE, which would make every later interval look like a
						// gap; the run already covers them.
						if (curlast == IntInterval.plusInfinity)
							break outer;
						if (rhs_i == rhs.length)
							break outer;
						int first = rhs.boundaries[rhs_i];
						int last = rhs.boundaries[rhs_i + 1]; 
						rhs_i += 2;
						if (first > curlast + 1)
						{
							res_boundaries[res_i++] = curfirst;
							res_boundaries[res_i++] = curlast;
							curfirst = first;
							curlast = last;
						}
						else if (last >= curlast + 1)
							curlast = last;
					}
				}
				else if (rhs_i == rhs.length)
				{
					while (true)
					{
						if (curlast == IntInterval.plusInfinity)
							break outer;
						if (lhs_i == lhs.length)
							break outer;
						int first = lhs.boundaries[lhs_i];
						int last = lhs.boundaries[lhs_i + 1]; 
						lhs_i += 2;
						if (first > curlast + 1)
						{
							res_boundaries[res_i++] = curfirst;
							res_boundaries[res_i++] = curlast;
							curfirst = first;
							curlast = last;
						}
						else if (last >= curlast + 1)
							curlast = last;
					}
				}
				else
				{
					while (true)
					{
						if (curlast == IntInterval.plusInfinity)
							break outer;
						if (lhs_i == lhs.length)
						{
							if (rhs_i == rhs.length)
								break outer;
							else
							{
								int first = rhs.boundaries[rhs_i];
								int last = rhs.boundaries[rhs_i + 1]; 
								rhs_i += 2;
								if (first > curlast + 1)
								{
									res_boundaries[res_i++] = curfirst;
									res_boundaries[res_i++] = curlast;
									curfirst = first;
									curlast = last;
								}
								else if (last >= curlast + 1)
									curlast = last;
							}
						}
						else if (rhs_i == rhs.length)
						{
							if (lhs_i == lhs.length)
								break outer;
							else
							{
								int first = lhs.boundaries[lhs_i];
								int last = lhs.boundaries[lhs_i + 1]; 
								lhs_i += 2;
								if (first > curlast + 1)
								{
									res_boundaries[res_i++] = curfirst;
									res_boundaries[res_i++] = curlast;
									curfirst = first;
									curlast = last;
								}
								else if (last >= curlast + 1)
									curlast = last;
							}
						}
						else
						{
							// gobble nearest
							int first, last;
							if (lhs.boundaries[lhs_i] < rhs.boundaries[rhs_i])
							{
								first = lhs.boundaries[lhs_i];
								last = lhs.boundaries[lhs_i + 1];
								lhs_i += 2;
							}
							else
							{
								first = rhs.boundaries[rhs_i];
								last = rhs.boundaries[rhs_i + 1];
								rhs_i += 2;
							}
							if (first > curlast + 1)
							{
								res_boundaries[res_i++] = curfirst;
								res_boundaries[res_i++] = curlast;
								curfirst = first;
								curlast = last;
							}
							else if (last >= curlast + 1)
								curlast = last;
						}
					}					
				}
			}

			// if we've reached this point then either we must set up first one or we have printed last one
			if (!((lhs_i == lhs.length) && (rhs_i == rhs.length)) && (curlast != IntInterval.plusInfinity))
			{
				int first;
				int last;
				if (lhs_i == lhs.length)
				{
					first = rhs.boundaries[rhs_i];
					last = rhs.boundaries[rhs_i + 1];
					rhs_i += 2;
				}
				else if (rhs_i == rhs.length)
				{
					first = lhs.boundaries[lhs_i];
					last = lhs.boundaries[lhs_i + 1];
					lhs_i += 2;
				}
				else
				{
					// gobble nearest
					if (lhs.boundaries[lhs_i] < rhs.boundaries[rhs_i])
					{
						first = lhs.boundaries[lhs_i];
						last = lhs.boundaries[lhs_i + 1];
						lhs_i += 2;
					}
					else
					{
						first = rhs.boundaries[rhs_i];
						last = rhs.boundaries[rhs_i + 1];
						rhs_i += 2;
					}
				}
				
				if (curfirst > curlast)
				{
					// first iteration
					curfirst = first;
					curlast = last;
				}
				else if (first > curlast + 1)
				{
					res_boundaries[res_i++] = curfirst;
					res_boundaries[res_i++] = curlast;
					curfirst = first;
					curlast = last;
				}
				else if (last > curlast)
					curlast = last;
			}
			else
				break;
		}

		// Both inputs are non-empty here, so a run is open, and it is written last.
		res_boundaries[res_i++] = curfirst;
		res_boundaries[res_i++] = curlast;

		// Spare slots past res_i stay zero and are ignored, since every method reads only up to
		// length.
		return new IntIntervals(res_boundaries, res_i);
	}

	/**
	 * Each step retires whichever current interval ends first. The other interval ends no earlier,
	 * so their overlap, when it exists, is [max of the firsts, last]. For example, (1,5) against
	 * (3,9) retires (1,5), writes (3,5), and stops because lhs is used up.
	 */
	public static IntIntervals intersection(IntIntervals lhs, IntIntervals rhs)
	{
		if ((lhs.length == 0) || (rhs.length == 0))
			return empty;
		
		int[] res_boundaries = new int[lhs.length + rhs.length];
		int lhs_i = 0, rhs_i = 0, res_i = 0;
		while ((lhs_i < lhs.length) && (rhs_i < rhs.length))
		{
			int first, last;
			final int other_first;
			if (lhs.boundaries[lhs_i + 1] <= rhs.boundaries[rhs_i + 1])
			{
				first = lhs.boundaries[lhs_i];
				last = lhs.boundaries[lhs_i + 1];
				other_first = rhs.boundaries[rhs_i];
				lhs_i += 2;
			}
			else
			{
				first = rhs.boundaries[rhs_i];
				last = rhs.boundaries[rhs_i + 1];
				other_first = lhs.boundaries[lhs_i];
				rhs_i += 2;				
			}
			

			if (other_first <= first)
			{
				// yes, overlapping
				res_boundaries[res_i++] = first;
				res_boundaries[res_i++] = last;
			}
			else if (other_first <= last)
			{
				// yes, overlapping
				res_boundaries[res_i++] = other_first;
				res_boundaries[res_i++] = last;				
			}
		}
		
		return new IntIntervals(res_boundaries, res_i);
	}
	
	/**
	 * Keeps a current piece [curfirst, curlast] of lhs and trims it with the rhs intervals in
	 * order. Those ending before the piece are skipped, and those ending inside it cut its head
	 * without advancing rhs. The rest close the piece and move on to the next lhs interval.
	 */
	public static IntIntervals subtract(IntIntervals lhs, IntIntervals rhs)
	{
		if (lhs.length == 0)
			return empty;
		if (rhs.length == 0)
			return lhs;

		// Each rhs interval splits at most one piece, so lhs.length + rhs.length slots hold the
		// result.
		int[] res_boundaries = new int[lhs.length + rhs.length];
		int lhs_i = 0, rhs_i = 0, res_i = 0, curfirst = lhs.boundaries[lhs_i++], curlast = lhs.boundaries[lhs_i++];

		while (rhs_i != rhs.length)
		{
			final int rhs_first = rhs.boundaries[rhs_i], rhs_last = rhs.boundaries[rhs_i + 1];
			if (rhs_last < curfirst)
				// Dont have to compare more
				rhs_i += 2;
			else if (rhs_last < curlast)
			{
				// Subtract from head or inside if we have head
				if (rhs_first > curfirst)
				{
					// Split
					res_boundaries[res_i++] = curfirst;
					res_boundaries[res_i++] = rhs_first - 1;
				}
				// Example: {(1,10)} minus {(4,5)} writes (1,3) and moves curfirst to 6, then skips
				// (4,5) on the next pass and finally writes (6,10). rhs_last + 1 cannot overflow
				// because rhs_last < curlast.
				curfirst = rhs_last + 1;
			}
			else
			{
				// Subtract from tail or all or outside
				if (rhs_first > curfirst)
				{
					res_boundaries[res_i++] = curfirst;
					// If rhs starts beyond the piece, the piece is written whole.
					if (rhs_first <= curlast)
						curlast = rhs_first - 1;
					res_boundaries[res_i++] = curlast;
				}
				// The same rhs stretch may still cover the next lhs stretch
				if (lhs_i != lhs.length)
				{
					curfirst = lhs.boundaries[lhs_i++];
					curlast = lhs.boundaries[lhs_i++];
				}
				else
					return new IntIntervals(res_boundaries, res_i);
			}
		}

		// Runs once rhs is used up: writes the current piece, then copies every remaining lhs
		// interval unchanged.
		while (true)
		{
			res_boundaries[res_i++] = curfirst;
			res_boundaries[res_i++] = curlast;

			if (lhs_i >= lhs.length)
				break;
			curfirst = lhs.boundaries[lhs_i++];
			curlast = lhs.boundaries[lhs_i++];
		}
		
		return new IntIntervals(res_boundaries, res_i);
	}
	
	/**
	 * Only the used prefix is compared, so an intersection with no overlap, whose array is
	 * non-null, still equals empty.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if ((obj == null) || !(obj instanceof IntIntervals))
			return false;
		IntIntervals rhs = (IntIntervals) obj;
		if (length != rhs.length)
			return false;
		for (int i = 0; i < length; ++i)
			if (boundaries[i] != rhs.boundaries[i])
				return false;
		return true;
	}
	
	@Override
	public int hashCode()
	{
		int res = 0;
		for (int i = 0; i < length; ++i)
			res = res * 31 + boundaries[i];
		return res;
	}

	@Override
	public String toString()
	{
		if (length == 0)
			return "()";
		String res = new String();
		for (int i = 0; (i + 1) < length; i = i + 2)
		{
			if (res.length() != 0)
				res += " ";
			res += IntInterval.format(boundaries[i], boundaries[i + 1]);
		}
		return res;
	}
}

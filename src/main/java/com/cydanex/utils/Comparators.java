/*
 * Null-tolerant equality and ordering helpers: two nulls are equal, lists match element by
 * element, UUID ordering puts null first, longs compare without subtracting, and doubles match
 * within a tolerance.
 */
package com.cydanex.utils;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class Comparators
{
	public static boolean equalObjects(Object o1, Object o2)
	{
		if (o1 == null)
			return (o2 == null);
		return o1.equals(o2);
	}
	
	public static <T> boolean equalLists(List<T> list1, List<T> list2)
	{
		if ((list1 == null) || (list2 == null))
			return (list1 == list2);
		
		if (list1.size() != list2.size())
			return false;
		
		Iterator<T> iter1 = list1.iterator();
		Iterator<T> iter2 = list2.iterator();
		
		while (iter1.hasNext())
		{
			T o1 = iter1.next();
			T o2 = iter2.next();
			if (o1 != o2)
			{
				if ((o1 == null) || !o1.equals(o2))
					return false;
			}
		}
		return true;
	}
	
	public static int compareLongs(long i, long j)
	{
		if (i < j)
			return -1;
		if (i > j)
			return 1;
		return 0;
	}
	
	public static boolean equalsEpsilon(double a, double b, double diff)
	{
		double c = Math.abs(b - a);
		// Relative once |a| exceeds 1: a=1000 and b=1000.5 give c=0.0005, which is under a diff of
		// 0.001. Near zero the plain difference is used.
		if (Math.abs(a) > 1.0)
			c /= Math.abs(a);

		if (c < diff)
		   return true;
		return false;
	}
	
	public static int compareUUIDs(UUID u1, UUID u2)
	{
		if (u1 == null)
		{
			if (u2 == null)
				return 0;
			return -1;
		}
		if (u2 == null)
			return 1;
		return u1.compareTo(u2);
	}
}

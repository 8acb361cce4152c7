/*
 * Small collection helpers: an unchecked copy into a typed list, linear search in an int array,
 * and immutable empties in place of null. The unique methods remove adjacent duplicates in place,
 * and sortUnique sorts first so that every duplicate becomes adjacent.
 */
package com.cydanex.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CollectionUtils
{
	/**
	 * The raw parameter makes the element type unchecked, so a mismatch shows up only when an
	 * element is later read as T.
	 */
	public static <T> List<T> copyConvert(List list)
	{
		return new ArrayList<T>(list);
	}
	
	public static boolean intArrayContains(int[] xs, int x)
	{
		for (int y : xs)
			if (x == y)
				return true;
		return false;
	}
	
	public static <T> List<T> getNonEmptyList(List<T> list)
	{
		if (list == null)
			return Collections.emptyList();
		return list;
	}
	
	public static <T> Collection<T> getNonEmptyCollection(Collection<T> coll)
	{
		if (coll == null)
			return Collections.emptyList();
		return coll;
	}
	
	public static <K,V> Map<K, V> getNonEmptyMap(Map<K, V> map)
	{
		if (map == null)
			return Collections.emptyMap();
		return map;
	}
	
	/**
	 * Only neighbours are compared, so [1,2,1] stays as it is. The element after a null is always
	 * kept, because prev is null then. The list's iterator must support remove.
	 */
	public static <T> void unique(List<T> list, Comparator<? super T> comp)
	{
		Iterator<T> iter = list.iterator();
		T prev = null;
		while (iter.hasNext())
		{
			T cur = iter.next();
			if (prev != null)
			{
				if (comp.compare(prev, cur) == 0)
					iter.remove();
			}
			prev = cur;
		}
	}
	
	public static <T> void sortUnique(List<T> list, Comparator<? super T> comp)
	{
		Collections.sort(list, comp);
		unique(list, comp);
	}
	
	public static <T extends Comparable<? super T>> void unique(List<T> list)
	{
		Iterator<T> iter = list.iterator();
		T prev = null;
		while (iter.hasNext())
		{
			T cur = iter.next();
			if (prev != null)
			{
				if (prev.compareTo(cur) == 0)
					iter.remove();
			}
			prev = cur;
		}		
	}
	
	public static <T extends Comparable<? super T>> void sortUnique(List<T> list)
	{
		Collections.sort(list);
		unique(list);
	}
}

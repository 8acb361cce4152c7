/*
 * A comparator-ordered set whose floor lookup yields a two-way iterator.
 */
package com.cydanex.utils.sortedset;

/**
 * A sorted set
 */
public interface ISortedSet<T> {
	public void add(T value);
	public IDoubleIterator<T> getFloor(T value);
}

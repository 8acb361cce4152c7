package com.cydanex.utils.sortedset;

/**
 * A double iterator
 */
public interface IDoubleIterator<T> {
	/**
	 * Returns the value at the current position.
	 */
	public T get();
	public void next();
	public void prev();
}

/*
 * Base for b-tree nodes. Each node keeps its comparator and the first value it held at creation,
 * which parents use as the child's lower bound.
 */
package com.cydanex.utils.sortedset.btree;

import java.util.Comparator;

/**
 * Abstract node
 */
public abstract class Node<T> {
	protected final T firstValue;
	protected final Comparator<? super T> comparator;
	
	protected Node(T firstValue, Comparator<? super T> comparator) {
		this.firstValue = firstValue;
		this.comparator = comparator;
	}
	abstract protected boolean addNoExpand(T value);
	abstract protected Node<T> addMayExpand(T value);
	abstract protected DataItem<T> getFloor(T value);
}

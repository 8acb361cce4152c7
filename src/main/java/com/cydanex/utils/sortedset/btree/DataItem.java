package com.cydanex.utils.sortedset.btree;

/**
 * An item in the data node
 */
public class DataItem<T> {
	/**
	 * Node of the doubly linked list shared by all external nodes; a null value marks the sentinel
	 * head.
	 */
	protected final T value;
	protected DataItem<T> prev, next;
	protected DataItem(T value, DataItem<T> prev, DataItem<T> next) {
		this.value = value;
		this.prev = prev;
		this.next = next;
	}
}

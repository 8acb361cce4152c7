/*
 * Steps one item at a time along the doubly linked data items shared by all leaves; get returns
 * null on the sentinel head.
 */
package com.cydanex.utils.sortedset.btree;

import com.cydanex.utils.sortedset.IDoubleIterator;

/**
 * An iterator over a data node
 */
public class ItemIterator<T> implements IDoubleIterator<T> {
	private DataItem<T> current;
	
	protected ItemIterator(DataItem<T> current) {
		this.current = current;
	}

	@Override
	public T get() {
		return current.value;
	}

	@Override
	public void next() {
		current = current.next;
	}

	@Override
	public void prev() {
		current = current.prev;
	}
}

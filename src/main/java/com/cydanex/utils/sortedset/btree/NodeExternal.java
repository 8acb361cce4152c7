/*
 * Leaf of the b-tree, covering a run of count items that starts at head within the one doubly
 * linked list shared by all leaves. Inserts walk forward from head until they meet a larger value
 * or the null-valued sentinel. When the run grows past the limit, addMayExpand keeps the first
 * part and returns a new leaf over the rest for the parent to link.
 */
package com.cydanex.utils.sortedset.btree;

import java.util.Comparator;

/**
 * A node of data items
 */
public class NodeExternal<T> extends Node<T> {
	private final DataItem<T> head;
	/**
	 * Items in this leaf's run including head; the first leaf counts the sentinel as one.
	 */
	private int count;
	
	protected NodeExternal(DataItem<T> head, int count, Comparator<? super T> comparator) {
		super(head.value, comparator);
		this.head = head;
		this.count = count;
	}
	
	private void insert(T value) {
		DataItem<T> prev = head;
		DataItem<T> next = prev.next;
		while (next.value != null) {
			int compare = comparator.compare(value, next.value);
			if (compare == 0) {
				return;	// already there
			}
			else if (compare < 0) {
				break;		// insert
			}
			else {
				prev = next;
				next = next.next;
			}
		}
		prev.next = next.prev = new DataItem<T>(value, prev, next);
		++count;
	}
	
	@Override
	protected synchronized boolean addNoExpand(T value) {
		// Refuses a full leaf without inserting, so the caller can retry through addMayExpand; a
		// duplicate still returns true.
		if (count < SortedSetBTree.maxNodesExternal) {
			insert(value);
			return true;
		}
		else {
			return false;
		}
	}
	@Override
	protected Node<T> addMayExpand(T value) {
		insert(value);
		if (count <= SortedSetBTree.maxNodesExternal) {
			return null;
		}
		else {
			// split
			int shift = count/2;
			// For example, count 201 gives a shift of 100 and keeps 101; walking 101 steps from
			// head lands on the first item of the new leaf.
			count -= shift;
			DataItem<T> start = head;
			for (int i = count; i != 0; --i) {
				start = start.next;
			}
			return new NodeExternal<T>(start, shift, comparator);
		}
	}

	@Override
	protected DataItem<T> getFloor(T value) {
		// Returns the last item not greater than value, or head itself when head's successor is
		// already larger.
		DataItem<T> current = head;
		while (true) {
			if (current.next.value != null) {
				int compare = comparator.compare(value, current.next.value);
				if (compare >= 0) {
					current = current.next;
					continue;
				}
				else {
					break;		// lies before next
				}
			}
			else {
				break;		// end of list
			}
		}
		return current;
	}

	@Override
	public String toString() {
		String result = "";
		DataItem<T> item = head;
		for (int i = count; i != 0; --i) {
			if (!result.isEmpty()) {
				result += ","; 
			}
			result += item.value;
			item = item.next;
		}
		return '(' + result + ')';
	}
}

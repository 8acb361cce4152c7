/*
 * Keeps distinct non-null values in a circular doubly linked list ordered by the supplied
 * comparator, with a sentinel head whose value is null. add walks from the head to the first
 * larger value and splices a new link before it. getFloor walks to the last value not greater than
 * the argument and wraps that link in an iterator that follows next and prev links. Because the
 * list is circular, stepping past either end reaches the sentinel, where get returns null.
 */
package com.cydanex.utils.sortedset;

import java.util.Comparator;

/**
 * A simple sorted set
 */
public class SortedSetSimple<T> implements ISortedSet<T> {
	
	private final Comparator<? super T> comparator;
	
	private static final class Link<T> {
		T value;
		Link<T> prev, next;
		public Link(T value, Link<T> prev, Link<T> next) {
			this.value = value;
			this.prev = prev;
			this.next = next;
		}
	}
	
	private static final class LinkIterator<T> implements IDoubleIterator<T> {
		private Link<T> current;
		LinkIterator(Link<T> link) {
			current = link;
		}
		@Override
		public final T get() {
			return current.value;
		}
		@Override
		public final void next() {
			current = current.next;
		}
		@Override
		public final void prev() {
			current = current.prev;
		}
	}
	
	/**
	 * Sentinel whose next is the smallest value and whose prev is the largest; it links to itself
	 * while the set is empty.
	 */
	private final Link<T> head = new Link<T>(null, null, null);
	
	public SortedSetSimple(Comparator<? super T> comparator) {
		this.comparator = comparator;
		head.prev = head.next = head;
	}
	
	@Override
	public void add(T value) {
		if (value == null) {
			throw new NullPointerException();
		}
		Link<T> current = head;
		while (true) {
			Link<T> next = current.next;
			if (next != head) {
				// A value equal under the comparator counts as a duplicate and is skipped, so the
				// first value added is kept.
				int compare = comparator.compare(value, next.value);
				if (compare == 0) {
					return;	// already there
				}
				else if (compare < 0) {
					break;		// insert
				}
				else {
					current = next;
				}
			}
			else {
				break;		// insert at tail
			}
		}
		Link<T> next = current.next;
		// Links the new node both ways between current and next; adding 3 to 1,5 ends with current
		// at 1 and next at 5.
		current.next = next.prev = new Link<T>(value, current, next);
	}
	
	@Override
	public IDoubleIterator<T> getFloor(T value) {
		// Ends on the head sentinel when the set is empty or every value is larger, so get on the
		// returned iterator then yields null.
		Link<T> current = head;
		while (true) {
			if (current.next != head) {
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
		return new LinkIterator<T>(current);
	}

	@Override
	public String toString() {
		String result = "";
		Link<T> link = head;
		while (true) {
			if (!result.isEmpty()) {
				result += ","; 
			}
			// The sentinel is printed first, so a set holding 1 and 2 prints as (null,1,2).
			result += link.value;
			link = link.next;
			if (link == head) {
				break;
			}
		}
		return '(' + result + ')';
	}
}

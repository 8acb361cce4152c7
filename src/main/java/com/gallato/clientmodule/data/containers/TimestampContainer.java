/*
 * Keeps time objects in timestamp order in a TreeSet and answers point, floor and next-later
 * queries. Each query builds a bare TimeObject probe at a timestamp and uses sorted-set views
 * around it. The probes only work if TimeObject sorts by timestamp.
 */
package com.gallato.clientmodule.data.containers;

import com.gallato.clientmodule.data.TimeObject;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class TimestampContainer<T extends TimeObject> implements ITimeObjectContainer<T>, Iterable<T> {

	// Interfaces.

	public static class Factory<S extends TimeObject> implements ITimeObjectContainer.Factory<TimestampContainer<S>> {
		@Override
		public TimestampContainer<S> newContainer() {
			return new TimestampContainer<S>();
		}
	}

	// Private data.

	private final SortedSet<T> items;

	// Constructors.

	private TimestampContainer(SortedSet<T> items) {
		this.items = items;
	}

	public TimestampContainer() {
		this(new TreeSet<T>());
	}

	// Container interface methods.

	@Override
	public boolean add(T item) {
		// Returns false when an item that compares equal, and so has the same timestamp, is
		// already present; the existing item is kept.
		return items.add(item);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	// Time object container interface methods.

	private static TimeObject probeAt(long timestamp) {
		return new TimeObject(timestamp);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public T floor(long timestamp) {
		// Items below t+1 are those at or before t, e.g. with 10, 20, 30 stored, floor(20) gives
		// 20 and floor(15) gives 10, while floor(5) gives null.
		SortedSet floorSet = ((SortedSet)items).headSet(probeAt(timestamp+1));
		return (floorSet.isEmpty() ? null : (T)floorSet.last());
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public T higher(long timestamp) {
		// Items at or after t+1 are those strictly after t, e.g. with 10, 20, 30 stored,
		// higher(20) gives 30 and higher(30) gives null.
		SortedSet higherSet = ((SortedSet)items).tailSet(probeAt(timestamp+1));
		return (higherSet.isEmpty() ? null : (T)higherSet.first());
	}

	// Iterator interface method.

	@Override
	public Iterator<T> iterator() {
		return items.iterator();
	}

	// Class specific methods.

	@SuppressWarnings({"unchecked", "rawtypes"})
	public T get(long timestamp) {
		SortedSet probeSet = ((SortedSet)items).tailSet(probeAt(timestamp));
		if (probeSet.isEmpty())
			return null;
		T probeFirst = (T)probeSet.first();
		// The first item at or after the timestamp matches only if it is exactly equal, e.g.
		// get(15) over 10, 20 finds 20 and returns null.
		return (probeFirst.getTimestamp() == timestamp ? probeFirst : null);
	}

	public boolean contains(long timestamp) {
		return items.contains(probeAt(timestamp));
	}

}

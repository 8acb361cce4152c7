package com.cydanex.utils.priorityqueue;

import java.util.ArrayList;

// --------------------------
// Priority queue (heap based)
// --------------------------
public class PriorityQueue<T extends PriorityQueueObject<T>>
{
	/**
	 * Binary min-heap: the children of index k sit at 2k+1 and 2k+2, and each element records its
	 * own index so remove and changed need no search.
	 */
	private ArrayList<T> elements;

	public PriorityQueue ()
	{
		elements = new ArrayList<>();
	}

	/**
	 * Every write into the array goes through here so that the stored index always matches the
	 * slot.
	 */
	private void placeAt (int index, T object)
	{
		elements.set (index, object);
		object.setPriorityQueueIndex (index);
	}

	// Add a new element into the queue
	public void add (T object)
	{
		// The index is set before sifting because siftUp reads its start position from the object.
		object.setPriorityQueueIndex (elements.size());
		elements.add (object);
		siftUp (object);
	}

	// Notification that an object has changed priority
	public void changed (T object)
	{
		int oldIndex = object.getPriorityQueueIndex();
		// Only one direction can move the object; if siftUp left it in place, siftDown is tried
		// instead.
		siftUp (object);
		if (object.getPriorityQueueIndex() == oldIndex)
			siftDown (object);
	}

	// Remove an object from anywhere in the queue
	public void remove (T object)
	{
		// Return if not present in queue
		int removeIndex = object.getPriorityQueueIndex();
		// An index of -1 marks an object not in the queue, so removing it twice is a no-op.
		if (removeIndex < 0)
			return;
		object.setPriorityQueueIndex (-1);
		// Deleted last element?
		PriorityQueueObject<T> lastObject = elements.remove (elements.size() - 1);
		// If the removed slot was the last one, nothing needs refilling; otherwise the former last
		// element fills the hole and may have to move either way.
		if (removeIndex < elements.size()) {
			placeAt (removeIndex, (T) lastObject);
			changed ((T) lastObject);
		}
	}

	// Get least element of queue
	public T peek ()
	{
		// Throws IndexOutOfBoundsException on an empty queue; poll does the same.
		return elements.get (0);
	}

	// Remove least element of queue
	public T poll ()
	{
		// Remove first element
		PriorityQueueObject<T> firstObject = elements.get (0);
		firstObject.setPriorityQueueIndex (-1);
		PriorityQueueObject<T> lastObject = elements.remove (elements.size() - 1);
		if (!elements.isEmpty()) {
			placeAt (0, (T) lastObject);
			siftDown ((T) lastObject);
		}
		return (T) firstObject;
	}

	// Check if empty
	public boolean isEmpty ()
	{
		return elements.isEmpty();
	}

	// Get size of queue
	public int size ()
	{
		return elements.size();
	}

	// Sift object up to its location
	private void siftUp (T object)
	{
		int k = object.getPriorityQueueIndex();
		while (k > 0) {
			int parent = (k-1) / 2;
			PriorityQueueObject<T> parentObject = elements.get (parent);
			// Equal priorities stop the climb, so ties keep their current order and nothing moves
			// needlessly.
			if (object.compareTo ((T) parentObject) >= 0)
				break;
			placeAt (k, (T) parentObject);
			k = parent;
		}
		placeAt (k, object);
	}

	// Sift object down to its location
	private void siftDown (T object)
	{
		int k = object.getPriorityQueueIndex();
		while (true) {
			int child = 2 * k + 1;
			if (child >= elements.size())
				break;
			PriorityQueueObject<T> childObject = elements.get (child);
			int right = child + 1;
			// Take the smaller child so the element moved up stays no larger than its sibling.
			if (right < elements.size() && childObject.compareTo ((T) elements.get (right)) > 0)
				childObject = elements.get (child = right);
			if (object.compareTo ((T) childObject) <= 0)
				break;
			placeAt (k, (T) childObject);
			k = child;
		}
		placeAt (k, object);
	}
}

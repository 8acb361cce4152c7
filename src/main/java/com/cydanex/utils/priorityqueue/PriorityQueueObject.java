/*
 * Base for elements of PriorityQueue; it stores each element's current heap position so the queue
 * can re-sift or remove it directly.
 */
package com.cydanex.utils.priorityqueue;

public abstract class PriorityQueueObject<T> implements Comparable<T>
{
	private int priorityQueueIndex;

	protected PriorityQueueObject ()
	{
		priorityQueueIndex = -1; // Default for not in PriorityQueue
	}

	protected int getPriorityQueueIndex ()
	{
		return priorityQueueIndex;
	}

	protected void setPriorityQueueIndex (int priorityQueueIndex)
	{
		this.priorityQueueIndex = priorityQueueIndex;
	}
}

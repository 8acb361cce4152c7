package com.cydanex.utils.sortedset.btree;

import com.cydanex.utils.sortedset.IDoubleIterator;
import com.cydanex.utils.sortedset.ISortedSet;

import java.util.Comparator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A sorted set using b-tree
 */
public class SortedSetBTree<T> implements ISortedSet<T> {
	/**
	 * Capacity limits; a node splits once it holds more than these.
	 */
	protected static final int maxNodesExternal = 200;		// max number of items in external node
	protected static final int maxNodesInternal = 200;		// max number of items in internal node

	private final ReadWriteLock rwLock = new ReentrantReadWriteLock();		// for updating nodes
	private final DataItem<T> head = new DataItem<T>(null, null, null);		// sentinel at head of doubly-linked list of data items
	private Node<T> root;																					// root node (either internal or external)
	
	public SortedSetBTree(Comparator<? super T> comparator) {
		// The first leaf starts on the sentinel, counted as one item.
		root = new NodeExternal<T>(head, 1, comparator);
		// initial state has only one sentinel head node in it
		head.prev = head.next = head;
	}

	private boolean tryAddWithoutSplit(T value) {
		// this method tries to add value without splitting
		// and returns true if such addition succeeded
		Lock lock = rwLock.writeLock();
		lock.lock();
		try {
			return root.addNoExpand(value);
		} 
		finally {
			lock.unlock();
		}
	}

	@Override
	public void add(T value) {
		// A false result means a full leaf; the add retries under the exclusive lock, where splits
		// may happen.
		if (tryAddWithoutSplit(value)) {
			return;
		}
		// acquire lock for write, as nodes may have to be split
		T finalValue = value;
		SortedSetBTree<T> root = this;
		Lock lock = rwLock.writeLock();
		lock.lock();
		try {
			// add a node to root node, if necessary
			Node<T> newNode = root.root.addMayExpand(finalValue);
			if (newNode != null) {
				// the old root was split: the new root holds the old root and the split-off node
				root.root = new NodeInternal<T>(root.root, newNode, root.root.comparator);
			}
		} 
		finally {
			lock.unlock();
		}
	}

	@Override
	public IDoubleIterator<T> getFloor(T value) {
		Lock lock = rwLock.readLock();
		lock.lock();
		try {
			// The iterator is used after the lock is released.
			return new ItemIterator<T>(root.getFloor(value));
		} 
		finally {
			lock.unlock();
		}
	}

	@Override
	public String toString() {
		Lock lock = rwLock.readLock();
		lock.lock();
		try {
			return root.toString();
		} 
		finally {
			lock.unlock();
		}
	}
}

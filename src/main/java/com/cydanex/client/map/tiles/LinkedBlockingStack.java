package com.cydanex.client.map.tiles;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Unbounded LIFO blocking queue: the most recently offered element is taken first; all state is
 * guarded by one lock.
 */
public class LinkedBlockingStack<E> extends AbstractQueue<E> implements BlockingQueue<E>{

	static final class Node<X> {
		X item;
		Node next;
		Node( X x, Node n) { item = x; next = n; }
	}

	private Node<E> head;
	private int count;

	private final ReentrantLock lock = new ReentrantLock();
	private final Condition notEmpty = lock.newCondition();

	public LinkedBlockingStack(){}
	public LinkedBlockingStack(Collection c){
		addAll(c);
	}



	/**
	 * Removes the top element from this stack.
	 */
	private E pop(){
		// Callers must hold the lock and ensure count is above zero.
		E x = (E) head.item;
		head = head.next;
		count--;
		return x;
	}





	/**
	 * Returns the number of elements in this stack.
	 * @return number of elements in this stack
	 */
	public int size() {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			return count;
		}
		finally {
			lock.unlock();
		}
	}

	/**
	 * Pushes the specified element on top of this stack.
	 * The capacity of a <tt>LinkedBlockingStack</tt> is effectively infinite.
	 * @throws NullPointerException if the element is null
	 */
	public boolean offer(E e) {
		if (e == null) throw new NullPointerException();
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			head = new Node<E>(e, head);
			++count;
			// One signal suffices because each push adds exactly one element for one waiting
			// taker.
			notEmpty.signal();
		} finally {
			lock.unlock();
		}
		return true;
	}

	/**
	 * Pushes the specified element on top of this stack.
	 * The capacity of a <tt>LinkedBlockingStack</tt> is effectively infinite.
	 * The <tt>timeout</tt> parameter is ignored.
	 * @throws NullPointerException if the element is null
	 */
	public boolean offer(E e, long timeout, TimeUnit unit) {
		return offer(e);
	}


	public void put(E e)   {
		offer(e);
	}


	public E peek() {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			return (count == 0)? null: (E)head.item;
		} finally {
			lock.unlock();
		}
	}


	public E take() throws InterruptedException {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			// Loops to recheck after spurious wakeups or when another taker got the element first.
			while (count == 0)
				notEmpty.await();
			return pop();
		}
		finally {
			lock.unlock();
		}
	}


	public E poll() {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			if (count == 0)
				return null;
			return pop();
		}
		finally {
			lock.unlock();
		}
	}


	public E poll(long timeout, TimeUnit unit) throws InterruptedException {
		long nanos = unit.toNanos(timeout);
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			for (;;) {
				if (count != 0)
					return pop();
				if (nanos <= 0)
					return null;
				// awaitNanos returns the time still left, so repeated wakeups do not extend the
				// total wait.
				nanos = notEmpty.awaitNanos(nanos);
			}
		}
		finally {
			lock.unlock();
		}
	}


	public int remainingCapacity() {
		return Integer.MAX_VALUE;
	}



	/**
	 * Atomically removes all of the elements from this stack.
	 */
	public void clear(){
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			head = null;
			count=0;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * @throws NullPointerException          if the collection is null
	 * @throws IllegalArgumentException      if the collection is this stack
	 */
	public int drainTo(Collection c) {
		if (c == null)
			throw new NullPointerException();
		if (c == this)
			throw new IllegalArgumentException();
		Node first;
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			// Detaches the whole list under the lock, then copies outside it, so pushes during the
			// copy go to the new empty stack.
			first = head;
			head = null;
			count=0;
		} finally {
			lock.unlock();
		}
		int n = 0;
		for (Node p = first; p != null; p = p.next) {
			c.add(p.item);
			++n;
		}
		return n;
	}

	/**
	 * @throws NullPointerException          if the collection is null
	 * @throws IllegalArgumentException      if the collection is this stack
	 */
	public int drainTo(Collection c, int maxElements) {
		if (c == null)
			throw new NullPointerException();
		if (c == this)
			throw new IllegalArgumentException();
		int n = 0;
		E x;
		// Each element is polled separately, so other threads may push or take between steps.
		while (n < maxElements && (x = poll()) != null) {
			c.add(x);
			++n;
		}
		return n;
	}

	/**
	 * Returns an iterator over the elements in this stack, from the top
	 * (head) to the bottom.
	 *
	 * The returned <tt>Iterator</tt> walks the live list of nodes and
	 * never throws {@link java.util.ConcurrentModificationException
	 * ConcurrentModificationException}.
	 *
	 * @return an iterator over the elements in this stack
	 */
	public Iterator<E> iterator() {
		return new Itr();
	}

	/**
	 * Iterator that walks the live list of nodes under the lock.
	 */
	final class Itr implements Iterator<E> {

		private Node<E> next;
		private Node<E> lastReturned;
		private Node<E> current;

		Itr() {
			LinkedBlockingStack lbs = LinkedBlockingStack.this;
			next = lbs.getHead();
		}

		/**
		 * Advancing happens in hasNext so that the peeked node is held in current until next
		 * returns it.
		 */
		public final boolean hasNext() {
			if (current != null)
				return true;
			if (next == null)
				return false;
			current = next;
			next = LinkedBlockingStack.this.getNext(next);
			return true;
		}

		public final E next() {
			if (current == null && !hasNext())
				throw new NoSuchElementException();
			lastReturned = current;
			current = null;
			return lastReturned.item;
		}

		public final void remove() {
			if (lastReturned == null)
				throw new IllegalStateException();
			LinkedBlockingStack lbs = LinkedBlockingStack.this;
			// Removes by node identity, so a node already popped by another thread is simply not
			// found.
			lbs.unlink(lastReturned);
		}
	}

	/** Return the next node in iteration, or null if none */
	final Node<E> getNext(Node<E> p) {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			return p.next;
		} finally {
			lock.unlock();
		}
	}

	/** Return the first node, or null if empty */
	final Node<E> getHead() {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			return head;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Unlink this node.
	 */
	final boolean unlink(Node<E> p) {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			for (Node<E> trail = null, t = head;
			t != null;
			trail = t, t = t.next) {
				if (t == p) {
					Node<E> next = t.next;
					if (trail == null)
						head = next;
					else
						trail.next = next;
					--count;
					return true;
				}
			}
			return false;
		} finally {
			lock.unlock();
		}
	}

	public boolean contains(Object o) {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			for (Node p = head; p != null; p = p.next)
				if (o.equals(p.item))
					return true;
			return false;
		} finally {
			lock.unlock();
		}
	}


	public boolean remove(Object o) {
		final ReentrantLock lock = this.lock;
		lock.lock();
		try {
			for (Node<E> trail = null, p = head;
			p != null;
			trail = p, p = p.next) {
				if (o.equals(p.item)) {
					Node<E> next = p.next;
					if (trail == null)
						head = next;
					else
						trail.next = next;
					--count;
					return true;
				}
			}
			return false;
		} finally {
			lock.unlock();
		}
	}


}

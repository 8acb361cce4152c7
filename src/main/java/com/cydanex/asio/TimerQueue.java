package com.cydanex.asio;

/** Queue of timers ordered by Timer.compareTo
 * 
 * Uses a binary heap.
 */
final class TimerQueue {
	private Timer[] heap = new Timer[16]; // initial size
	private int size = 0;

	final void push(Timer timer) {
		// Doubles the storage when full: 16, 32, 64 slots.
		if (size == heap.length) {
			// expand storage
			Timer[] newHeap = new Timer[heap.length*2];
			System.arraycopy(heap, 0, newHeap, 0, heap.length);
			heap = newHeap;
		}
		timer.index = size;
		heap[size++] = timer;
		siftUp(timer);
	}

	/**
	 * Call this after a timer's ordering key changes. If siftUp did not move it, siftDown is
	 * tried.
	 */
	final void reposition(Timer timer) {
		int i = timer.index;
		siftUp(timer);
		if (timer.index == i)
			siftDown(timer);
	}
	
	final void remove(Timer timer) {
		int i = timer.index;
		timer.index = -1;
		--size;
		// The last timer fills the freed slot and is then moved up or down. Removing the last slot
		// needs no move.
		if (size > i) {
			Timer lastTimer = heap[size];
			heap[i] = lastTimer;
			lastTimer.index = i;
			reposition(lastTimer);			
		}
	}
	
	/**
	 * Callers must check isEmpty first. Slots are not cleared when timers leave, so heap[0] may
	 * hold a stale timer.
	 */
	final Timer peek() {
		return heap[0];
	}
	
	final Timer pop() {
		Timer retval = heap[0];
		retval.index = -1;
		--size;
		if (size > 0) {
			Timer timer = heap[size];
			heap[0] = timer;
			timer.index = 0;
			siftDown(timer);
		}
		return retval;
	}
	
	final boolean isEmpty() {
		return (size==0);
	}
		
	// NOTE: iterative, not recursive
	private void siftUp(Timer timer) {
		// while not at root
		int i,p;
	
		for(i=timer.index; i>0; i=p) {
			// Parent of i is (i-1)/2; for example, index 5 has parent 2. Children of i are 2i+1
			// and 2i+2.
			p=(i-1)/2; // get index of parent
			// if less than parent
			Timer pTimer = heap[p];
			if (timer.compareTo(pTimer)<0) {
				heap[i] = pTimer; // swap position with parent
				pTimer.index=i;
			} else {
				break; // finished finding position
			}
		}
		heap[i]=timer;
		timer.index=i;
	}

	// NOTE: iterative, not recursive
	private void siftDown(Timer timer) {
		int i, c;
		for (i=timer.index; (c = 2*i+1)<size; i=c) {
			Timer cTimer = heap[c]; 			
			int r = c+1;
			// Picks the smaller child so the heap order holds after the swap.
			if (r<size && cTimer.compareTo(heap[r])>0) {
				c=r;
				cTimer = heap[c];
			}
			if (timer.compareTo(cTimer)>0) {
				heap[i]=cTimer;
				cTimer.index=i;
			} else {
				break;
			}
		}
		heap[i]=timer;
		timer.index=i;			
	}
}

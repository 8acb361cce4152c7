/*
 * Internal b-tree node holding a singly linked list of child entries, each tagged with its child's
 * lowest value. Adds and floor lookups pick the last child whose lowest value is not above the
 * value and delegate to it. The first child is never compared, so it also takes values below every
 * bound. When a child splits, the new sibling is linked right after it, and past the limit this
 * node splits too, returning its upper half for its own parent.
 */
package com.cydanex.utils.sortedset.btree;

import java.util.Comparator;

/**
 * An internal btree node
 */
public class NodeInternal<T> extends Node<T> {
	private final NodeItem<T> children;
	private int count;

	/**
	 * Used for a new root over a split, with the old root first and its new sibling second.
	 */
	protected NodeInternal(Node<T> child0, Node<T> child1, Comparator<? super T> comparator) {
		super(child0.firstValue, comparator);
		children = new NodeItem<T>(child0, new NodeItem<T>(child1, null));
		count = 2;
	}

	protected NodeInternal(NodeItem<T> children, int count, Comparator<? super T> comparator) {
		super(children.lowestValue, comparator);
		this.children = children;
		this.count = count;
	}
	
	private NodeItem<T> findSlot(T value) {
		NodeItem<T> result = children;
		while (true) {
			if (result.next != null) {
				// Equality with a later child's lowest value means the value is already stored,
				// which is reported as null.
				int compare = comparator.compare(value, result.next.lowestValue);
				if (compare == 0) {
					return null;	// already there
				}
				else if (compare >= 0) {
					result = result.next;
				}
				else {
					break;		// before next
				}
			}
			else {
				break;		// at tail
			}
		}
		return result;
	}
	
	@Override
	protected boolean addNoExpand(T value) {
		NodeItem<T> slot = findSlot(value);
		if (slot == null) {
			return true;	// already there
		}
		else {
			return slot.child.addNoExpand(value);
		}
	}
	
	@Override
	protected Node<T> addMayExpand(T value) {
		NodeItem<T> slot = findSlot(value);
		if (slot == null) {
			return null;	// already there
		}
		else {
			Node<T> newNode = slot.child.addMayExpand(value);
			if (newNode == null) {
				return null;
			}
			else {
				// add it
				slot.next = new NodeItem<T>(newNode, slot.next);
				++count;
				if (count <= SortedSetBTree.maxNodesInternal) {
					return null;
				}
				else {
					// split
					int shift = count/2;
					// For example, count 201 gives a shift of 100 and keeps 101. Walking 100 steps
					// from the first entry reaches the 101st, whose successors move to the new
					// node and which becomes this node's tail.
					count -= shift;
					NodeItem<T> start = children;
					for (int i = count - 1; i != 0; --i) {
						start = start.next;
					}
					NodeInternal<T> newInternal = new NodeInternal<T>(start.next, shift, comparator);
					start.next = null;
					return newInternal;
				}
			}
		}
	}

	@Override
	protected DataItem<T> getFloor(T value) {
		NodeItem<T> current = children;
		while (true) {
			if (current.next != null) {
				int compare = comparator.compare(value, current.next.lowestValue);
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
		return current.child.getFloor(value);
	}
	
	@Override
	public String toString() {
		String result = "";
		NodeItem<T> item = children;
		while (item != null) {
			if (!result.isEmpty()) {
				result += ","; 
			}
			result += item.child;
			item = item.next;
		}
		return '[' + result + ']';
	}
}

/*
 * Entry in an internal node's child list; lowestValue is copied from the child once, at creation.
 */
package com.cydanex.utils.sortedset.btree;

/**
 * Child of a btree node
 */
public class NodeItem<T> {
	protected final T lowestValue;
	protected final Node<T> child;
	protected NodeItem<T> next;
	
	protected NodeItem(Node<T> child, NodeItem<T> next) {
		this.lowestValue = child.firstValue;
		this.child = child;
		this.next = next;
	}
}

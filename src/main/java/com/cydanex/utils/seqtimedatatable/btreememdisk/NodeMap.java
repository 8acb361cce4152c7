/*
 * Keeps nodes in an array sorted by their reference number, growing the array by doubling, and
 * finds them by binary search. put, remove and get all locate the slot through findIndex, which
 * returns either the matching index or the insertion point. put keeps an existing entry for the
 * same ref rather than replacing it.
 */
package com.cydanex.utils.seqtimedatatable.btreememdisk;

public class NodeMap {

	private Node[] nodes = new Node[4];
	private int count = 0;

	// Finds index greater than or equal to ref (insertion point)
	private int binarySearch(int ref, int min_index, int max_index) {
		// The range is half-open [min_index, max_index). For example, searching refs {2,5,9} for
		// 6: the range is 0..3, mid 1 holds 5 so the range becomes 2..3, mid 2 holds 9 so it
		// becomes 2..2, and the search returns 2, the slot before 9.
		if (min_index == max_index) {
			return min_index;
		} else {
			int mid_index = (min_index + max_index) / 2;
			if (ref < nodes[mid_index]._this_node_ref) {
				return binarySearch(ref, min_index, mid_index);
			} else if (ref > nodes[mid_index]._this_node_ref) {
				return binarySearch(ref, mid_index + 1, max_index);
			} else {
				return mid_index;
			}
		}
	}

	private int findIndex(int ref) {
		return binarySearch(ref, 0, count);
	}

	public Node put(int ref, Node n) {
		int index = findIndex(ref);
		// On a duplicate ref the stored node is returned and n is discarded; null means n was
		// added.
		if (index < count && nodes[index]._this_node_ref == ref) {
			return nodes[index];
		} else {
			if (count == nodes.length) {
				Node[] new_nodes = new Node[nodes.length << 1];
				System.arraycopy(nodes, 0, new_nodes, 0, count);
				nodes = new_nodes;
			}
			System.arraycopy(nodes, index, nodes, index + 1, count - index);
			nodes[index] = n;
			count++;
			return null;
		}
	}

	public Node remove(int ref) {
		int index = findIndex(ref);
		if (index < count && nodes[index]._this_node_ref == ref) {
			Node removed_node = nodes[index];
			count--;
			System.arraycopy(nodes, index + 1, nodes, index, count - index);
			// Clearing the vacated last slot drops the array's reference to the shifted-out node.
			nodes[count] = null;
			return removed_node;
		} else {
			return null;
		}
	}

	public Node get(int ref) {
		int index = findIndex(ref);
		if (index < count && nodes[index]._this_node_ref == ref) {
			return nodes[index];
		} else {
			return null;
		}

	}

	public int size() {
		return count;
	}

	protected boolean isSorted() {
		for (int i = 0; i < count - 1; i++) {
			// Requires strictly increasing refs, so a duplicate also fails the check.
			if (nodes[i]._this_node_ref >= nodes[i + 1]._this_node_ref) {
				return false;
			}
		}
		return true;
	}
}

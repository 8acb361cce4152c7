/*
 * Keeps data items in a list ordered by ascending sequence number, with at most one item per
 * sequence. Insertion and every lookup are linear scans. insert finds the first position whose
 * sequence is not lower, and find slices a bounded run of sequences starting there. The two time
 * lookups walk the same sequence order, one from the front and one from the back, and compare item
 * times.
 */
package com.cydanex.utils.seqtimedatatable.simple;

import com.cydanex.utils.StringUtils;
import com.cydanex.utils.seqtimedatatable.DataItem;
import com.cydanex.utils.seqtimedatatable.ISeqTimeDataTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ISeqTimeDataTable with an array list sorted by sequence.
 */
public class SeqTimeDataTableSimple implements ISeqTimeDataTable {
	/**
	 * Sorted ascending by getSequence, and no two items share a sequence.
	 */
	private final ArrayList<DataItem> items = new ArrayList<DataItem>();

	@Override
	public void insert(DataItem item) {
		int i = 0;
		// Stops at the first item whose sequence is not lower. With sequences 2,4,6, inserting 5
		// stops at i=2 and goes in before 6, while inserting 4 stops at i=1 and is dropped below.
		for (; i < items.size(); ++i) {
			if (item.getSequence() > items.get(i).getSequence()) {
				continue;
			}
			break;
		}
		// we don't insert if already in there
		if (i == items.size() || item.getSequence() < items.get(i).getSequence()) {
			items.add(i, item);
		}
	}
	@Override
	public List<DataItem> find(int sequenkceFrom, int sequenceTo, int count) {
		int i = 0;
		for (; i < items.size(); ++i) {
			if (items.get(i).getSequence() < sequenkceFrom) {
				continue;
			}
			break;
		}
		int j = i;
		// j grows while fewer than count items are taken and sequences stay at or below
		// sequenceTo. With sequences 1,3,5,7, find(2,6,10) gives i=1, j=3 and returns 3 and 5; a
		// count of 1 stops at j=2.
		for (; j < items.size(); ++j) {
			if (j - i >= count) {
				break;
			}
			if (items.get(j).getSequence() <= sequenceTo) {
				continue;
			}
			break;
		}
		// An empty range, a count of zero or less, or a start past the end all give null rather
		// than an empty list.
		if (i == j) { 
			return null;
		}
		else {
			// Copies the sublist view, so the result does not change with later inserts or clear.
			return new ArrayList<DataItem>(items.subList(i, j));
		}
	}
	@Override
	public DataItem findFirst() {
		if (items.isEmpty()) {
			return null;
		}
		return items.get(0);
	}
	@Override
	public DataItem findLast() {
		if (items.isEmpty()) {
			return null;
		}
		return items.get(items.size() - 1);
	}
	@Override
	public DataItem findFirstNotBefore(long time) {
		// Returns the first item, in sequence order, whose time is at least time, or null if there
		// is none.
		int i = 0;
		for (; i < items.size(); ++i) {
			if (items.get(i).getTime() < time) {
				continue;
			}
			break;
		}
		if (i < items.size()) {
			return items.get(i);
		}
		else {
			return null;
		}
	}
	@Override
	public DataItem findLastNotAfter(long time) {
		// Scans from the end for the last item, in sequence order, whose time is at most time.
		int i = items.size() - 1;
		for (; i >= 0; --i) {
			if (items.get(i).getTime() > time) {
				continue;
			}
			break;
		}
		if (i >= 0) {
			return items.get(i);
		}
		else {
			return null;
		}
	}
	@Override
	public String toString() {
		return StringUtils.merge(items, " ");
	}
	@Override
	public void clear() {
		items.clear();
	}
}

/*
 * Checks that four sequence/time table variants return the same items and lookups after the same
 * inserts: a simple table, an in-memory B-tree and two tables that share one memory-and-disk node
 * manager. Items are read back through the paging helper all, which calls find again and again
 * until it returns null. A second test checks that a B-tree sorted set finds floors and steps
 * through values like a simple sorted set and java.util.TreeSet do.
 */
package com.cydanex.utils.seqtimedatatable;

import static org.junit.Assert.assertEquals;

import com.cydanex.utils.seqtimedatatable.btreemem.SeqTimeDataTableBTreeMem;
import com.cydanex.utils.seqtimedatatable.btreememdisk.NodeManager;
import com.cydanex.utils.seqtimedatatable.btreememdisk.SeqTimeDataTableBTreeMemDisk;
import com.cydanex.utils.seqtimedatatable.simple.SeqTimeDataTableSimple;
import com.cydanex.utils.sortedset.IDoubleIterator;
import com.cydanex.utils.sortedset.ISortedSet;
import com.cydanex.utils.sortedset.SortedSetSimple;
import com.cydanex.utils.sortedset.btree.SortedSetBTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StorageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Every item, paged with find from the last sequence on, as the cache asks for them. */
	private static List<DataItem> all(ISeqTimeDataTable table) throws SeqTimeDataTableException {
		final List<DataItem> items = new ArrayList<DataItem>();
		List<DataItem> page;
		// Each page asks for at most 7 items, starting one past the last sequence seen and running
		// up to Integer.MAX_VALUE; only a null page ends the loop, so find must return null rather
		// than an empty list when nothing is left.
		while ((page = table.find(items.isEmpty() ? 0 : items.get(items.size() - 1).getSequence() + 1,
				Integer.MAX_VALUE, 7)) != null)
			items.addAll(page);
		return items;
	}

	private static void insert(ISeqTimeDataTable table, List<Integer> sequences) throws SeqTimeDataTableException {
		for (int sequence : sequences)
			table.insert(new DataItem(sequence, 1000 + 10 * sequence, Integer.toString(sequence).getBytes()));
	}

	@Test
	public void seqTimeTablesAnswerAlike() throws Exception {
		// few nodes in memory and small nodes, so the trees split and nodes go to disk and back
		final NodeManager nodes = new NodeManager(folder.getRoot(), 3, 100);
		// Both disk-backed tables use the same node manager, so their nodes are handled together.
		final ISeqTimeDataTable[] tables = { new SeqTimeDataTableSimple(), new SeqTimeDataTableBTreeMem(),
				new SeqTimeDataTableBTreeMemDisk(nodes), new SeqTimeDataTableBTreeMemDisk(nodes) };
		final List<Integer> sequences = new ArrayList<Integer>();
		// Even sequences 0 to 198 leave gaps at the odd numbers, and their times run from 1000 to
		// 2980 in steps of 20.
		for (int i = 0; i < 100; i++)
			sequences.add(2 * i);
		Collections.shuffle(sequences, new Random(1));
		// sequences already stored are dropped
		sequences.addAll(new ArrayList<Integer>(sequences.subList(0, 10)));
		for (ISeqTimeDataTable table : tables)
			insert(table, sequences);
		// a cleared table frees its nodes for the next inserts
		tables[3].clear();
		insert(tables[3], sequences);

		final List<DataItem> expected = all(tables[0]);
		// The count is 100, not 110, because the ten repeated sequences were dropped.
		assertEquals(100, expected.size());
		for (int i = 1; i < tables.length; i++) {
			assertEquals(expected, all(tables[i]));
			assertEquals(tables[0].findFirst(), tables[i].findFirst());
			assertEquals(tables[0].findLast(), tables[i].findLast());
			// times before, on, between and after the items
			for (long time = 990; time <= 2990; time += 10) {
				assertEquals(tables[0].findFirstNotBefore(time), tables[i].findFirstNotBefore(time));
				assertEquals(tables[0].findLastNotAfter(time), tables[i].findLastNotAfter(time));
			}
		}
	}

	@Test
	public void sortedSetsAnswerAlike() {
		final Comparator<Integer> natural = Comparator.naturalOrder();
		final ISortedSet<Integer> simple = new SortedSetSimple<Integer>(natural);
		final ISortedSet<Integer> btree = new SortedSetBTree<Integer>(natural);
		final TreeSet<Integer> expected = new TreeSet<Integer>();
		final Random random = new Random(2);
		for (int i = 0; i < 3000; i++) {
			// Values are even and at most 3998, so odd probes test floors between members, and
			// probes of -1 and 4000 test the two ends.
			final int value = 2 * random.nextInt(2000);
			simple.add(value);
			btree.add(value);
			expected.add(value);
		}

		for (int value = -1; value <= 4000; value++) {
			final IDoubleIterator<Integer> s = simple.getFloor(value);
			final IDoubleIterator<Integer> b = btree.getFloor(value);
			assertEquals(expected.floor(value), b.get());
			assertEquals(s.get(), b.get());
			// Stepping forward once and then back twice must leave both iterators on the same
			// element, which checks movement in both directions.
			s.next();
			b.next();
			assertEquals(s.get(), b.get());
			s.prev();
			s.prev();
			b.prev();
			b.prev();
			assertEquals(s.get(), b.get());
		}
	}
}

package com.cydanex.dataflow.storeddata.url;

import com.cydanex.dataflow.storeddata.stream.Block;
import com.cydanex.dataflow.storeddata.stream.SequenceDataBlock;
import com.cydanex.utils.IntIntervals;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Per-type summary collected during a full pass: the block count, the union of sequence intervals,
 * and the sequence and time range of each sequence block.
 */
public class TypeInfo {
	public static class SeqTimeInfo {
		public final int first, last;
		public final long earliest, latest;
		
		public SeqTimeInfo(int first, int last, long earliest, long latest) {
			this.first = first;
			this.last = last;
			this.earliest = earliest;
			this.latest = latest;
		}
	}
	
	private int blockCount = 0;
	private IntIntervals intervals = IntIntervals.empty;
	private final Collection<SeqTimeInfo> seqTimeList = new ArrayList<SeqTimeInfo>();
	
	public TypeInfo() {
	}
	
	/**
	 * Increment number of blocks seen for this type.
	 */
	public void incBlockCount() {
		blockCount++;
	}
	
	/**
	 * Get number of blocks seen for this type.
	 * @return The number of blocks.
	 */
	public int getBlockCount() {
		return blockCount;
	}
	
	/**
	 * Add an interval for this type.
	 * @param intervals Additional sequence numbers to consider.
	 */
	public void addInterval(IntIntervals intervals) {
		this.intervals = IntIntervals.union(this.intervals, intervals);
	}

	/**
	 * All of the intervals seen for this type.
	 * @return The list of separate intervals.
	 */
	public IntIntervals getIntervals() {
		return intervals;
	}
	
	public Collection<SeqTimeInfo> getSeqTimeList() {
		return seqTimeList;
	}
	
	/**
	 * Update the type information from a new block.
	 * @param block The block to process.
	 */
	public void addBlockInfo(Block block) {
		// Every block counts toward the total, but only sequence blocks contribute intervals and
		// time ranges.
		incBlockCount();
		
		if(block instanceof SequenceDataBlock) {
			SequenceDataBlock sdBlock = (SequenceDataBlock)block;
			// Sequence numbers are narrowed to int, and a block's first and last are taken as an
			// inclusive range.
			int first = (int)(sdBlock.getFirst()), last = (int)(sdBlock.getLast());

			addInterval(new IntIntervals(first, last));
			seqTimeList.add(new SeqTimeInfo(first, last, sdBlock.getEarliest(), sdBlock.getLatest()));
		}
	}
}

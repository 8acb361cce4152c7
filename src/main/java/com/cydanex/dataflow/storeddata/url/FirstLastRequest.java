/*
 * Finds, for one type, the earliest stored sequence number timed at or after startTime and the
 * latest timed at or before endTime, with those times. Each end has its own state: FindBest
 * answers from block header ranges alone, FindTrue means a header range holds the bound so that
 * block's data must be scanned, and FoundTrue means such a scan happened. processBlock may run on
 * blocks before or after checkTypeInfo, and both update the same best-so-far fields.
 */
package com.cydanex.dataflow.storeddata.url;

import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.SequenceNumberResult;
import com.cydanex.dataflow.storeddata.StoredDataResult;
import com.cydanex.dataflow.storeddata.stream.Block;
import com.cydanex.dataflow.storeddata.stream.SequenceDataBlock;

import java.util.Collection;

public class FirstLastRequest extends Request {
	private enum SearchState {
		FindBest,
		FindTrue,
		FoundTrue
	}
	final private long startTime, endTime;
	/**
	 * Sentinels that start the comparisons at the extremes; finishResult passes them on unchanged
	 * if nothing qualifies.
	 */
	private int earliestSequence = Integer.MAX_VALUE, latestSequence = Integer.MIN_VALUE;
	private long earliestTime = Long.MAX_VALUE, latestTime = Long.MIN_VALUE;
	private SearchState startState = SearchState.FindBest, endState = SearchState.FindBest;
	
	public FirstLastRequest(TypeDescriptor descriptor, long startTime, long endTime) {
		super(descriptor);
		this.startTime = startTime;
		this.endTime = endTime;
	}

	@Override
	final boolean checkTypeInfo(TypeInfo typeInfo) {
		Collection<TypeInfo.SeqTimeInfo> seqTimes = typeInfo.getSeqTimeList();
		
		if(startState == SearchState.FindBest) {
			for(TypeInfo.SeqTimeInfo st : seqTimes) {
				// A header needs a data scan when its time range holds startTime, or when
				// startTime precedes it and it begins at sequence 0 or below. Otherwise the
				// nearest block starting at or after startTime wins: e.g. blocks 0..99 at times
				// 1000-1999 and 100..199 at 3000-3999 with startTime 2500 give earliestTime 3000
				// and earliestSequence 100.
				if((st.earliest <= startTime && startTime <= st.latest)
				|| (startTime < st.earliest && st.first <= 0)) {
					startState = SearchState.FindTrue;
					break;
				} else if(startTime <= st.earliest && st.earliest < earliestTime) {
					earliestTime = st.earliest;
					earliestSequence = st.first;
				}
			}
		}
		
		if(endState == SearchState.FindBest) {
			for(TypeInfo.SeqTimeInfo st : seqTimes) {
				// Mirror of the start search: a scan is needed when endTime falls in the block or
				// lies past a block whose last sequence reaches Integer.MAX_VALUE; otherwise the
				// block ending latest at or before endTime supplies the answer.
				if((st.earliest <= endTime && endTime <= st.latest)
				|| (endTime > st.latest && st.last >= Integer.MAX_VALUE)) {
					endState = SearchState.FindTrue;
					break;
				} else if(latestTime < st.latest && st.latest <= endTime) {
					latestTime = st.latest;
					latestSequence = st.last;
				}
			}
		}
		
		// Enough is known only when neither end is waiting for a data scan.
		if((startState == SearchState.FindBest || startState == SearchState.FoundTrue)
		&& (endState == SearchState.FindBest || endState == SearchState.FoundTrue)) {
			return true; // done
		} else {
			return false;
		}
	}

	@Override
	final boolean processBlock(Block block) {
		SequenceDataBlock sdBlock = (SequenceDataBlock)block;
		if((sdBlock.getEarliest() <= startTime && startTime <= sdBlock.getLatest())
		|| (startTime < sdBlock.getEarliest() && sdBlock.getFirst() <= 0)) {
			// Keeps the smallest item time at or after startTime; FoundTrue is set even if no item
			// qualifies, because the block holding the bound has now been examined.
			for(DataSequenceTimeBytes data : sdBlock.getData()) {
				if(startTime <= data.getTime() && data.getTime() < earliestTime) {
					earliestTime = data.getTime();
					earliestSequence = (int)(data.getSequence());
				}
			}
			
			startState = SearchState.FoundTrue;
		}
		if((sdBlock.getEarliest() <= endTime && endTime <= sdBlock.getLatest())
		|| (endTime > sdBlock.getLatest() && sdBlock.getLast() >= Integer.MAX_VALUE)) {
			for(DataSequenceTimeBytes data : sdBlock.getData()) {
				if(latestTime < data.getTime() && data.getTime() <= endTime) {
					latestTime = data.getTime();
					latestSequence = (int)(data.getSequence());
				}
			}
			
			endState = SearchState.FoundTrue;
		}
		
		if(startState == SearchState.FoundTrue && endState == SearchState.FoundTrue) {
			return true; // done
		} else {
			return false;
		}
	}

	@Override
	public SequenceNumberResult finishResult() {
		StoredDataResult.Code code;
		// Done only when both bounds came from scanned data; answers taken from headers alone
		// report NotComplete.
		if(startState == SearchState.FoundTrue && endState == SearchState.FoundTrue) {
			code = StoredDataResult.Code.Done;
		} else {
			code = StoredDataResult.Code.NotComplete;
		}

		return SequenceNumberResult.make(code, earliestSequence, earliestTime, latestSequence, latestTime);
	}

	public String toString() {
		return "getSequenceNumber " + getDescriptor();
	}

	@Override
	final StoredDataResult errorResult() {
		return SequenceNumberResult.error;
	}
}

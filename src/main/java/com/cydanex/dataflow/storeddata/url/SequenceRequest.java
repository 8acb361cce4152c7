/*
 * Gathers stored items whose sequence numbers lie in the requested intervals, stopping once max
 * items are taken. pendingIntervals shrinks as blocks are matched and resultIntervals grows with
 * what was actually covered, so the result reports the sequence ranges delivered. checkTypeInfo
 * also trims pending to the sequences that exist in storage.
 */
package com.cydanex.dataflow.storeddata.url;

import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.SequenceDataResult;
import com.cydanex.dataflow.storeddata.StoredDataResult;
import com.cydanex.dataflow.storeddata.stream.Block;
import com.cydanex.dataflow.storeddata.stream.SequenceDataBlock;
import com.cydanex.utils.IntIntervals;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SequenceRequest extends Request {
	private IntIntervals pendingIntervals;
	private final Collection<DataSequenceTimeBytes> collectedData = new ArrayList<DataSequenceTimeBytes>();
	private IntIntervals resultIntervals = IntIntervals.empty;
	private int remaining;

	public SequenceRequest(TypeDescriptor descriptor, IntIntervals intervals, int max) {
		super(descriptor);
		this.pendingIntervals = intervals;
		this.remaining = max;
	}

	@Override
	final boolean processBlock(Block block) {
		SequenceDataBlock sdBlock = (SequenceDataBlock)block;
		IntIntervals blockIntervals = new IntIntervals((int)sdBlock.getFirst(), (int)sdBlock.getLast());
		IntIntervals matched = IntIntervals.intersection(pendingIntervals, blockIntervals);
		
		if(!matched.isEmpty()) { // optimization to avoid iterating over sequences if we can
			List<DataSequenceTimeBytes> blockData = sdBlock.getData();
			// Items are checked one by one only when the block holds sequences outside the request
			// or more items than the remaining limit; otherwise the whole block is taken at once.
			if(!matched.equals(blockIntervals) || remaining < blockData.size()) {
				for(DataSequenceTimeBytes data : blockData) {
					int sequenceNumber = (int)(data.getSequence());
					if(matched.contains(sequenceNumber)) {
						collectedData.add(data);
						remaining--;
						if(remaining == 0) {
							// limit satisfied, fix up matched to account for what we didn't request
							matched = IntIntervals.subtract(matched, new IntIntervals(sequenceNumber + 1, Integer.MAX_VALUE));
							break;
						}
					}
				}
			} else {
				collectedData.addAll(blockData);
				remaining -= blockData.size();
			}

			resultIntervals = IntIntervals.union(resultIntervals, matched);
			pendingIntervals = IntIntervals.subtract(pendingIntervals, matched);
			if(pendingIntervals.isEmpty() || remaining == 0) {
				return true; // done
			}
		}
		return false;
	}

	@Override
	final boolean checkTypeInfo(TypeInfo typeInfo) {
		pendingIntervals = IntIntervals.intersection(pendingIntervals, typeInfo.getIntervals());
		if(pendingIntervals.isEmpty()) {
			return true; // done
		} else {
			return false;
		}
	}
	
	public String toString() {
		return "getSequenceData " + getDescriptor() + " " + pendingIntervals + " max " + remaining;
	}

	@Override
	StoredDataResult finishResult() {
		StoredDataResult.Code code;
		// NotComplete only when the limit cut the request short; intervals emptied by matching or
		// by checkTypeInfo count as Done.
		if(remaining == 0 && !pendingIntervals.isEmpty()) {
			code = StoredDataResult.Code.NotComplete;
		} else {
			code = StoredDataResult.Code.Done;
		}
		return new SequenceDataResult(collectedData, resultIntervals, code);
	}

	@Override
	final StoredDataResult errorResult() {
		return new SequenceDataResult(StoredDataResult.Code.Error);
	}
}

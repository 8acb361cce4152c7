/*
 * Collects, across the blocks of one type, the latest data per UUID, merged by
 * LatestDataResult.updateMap, and reports done once the number of blocks processed equals the
 * block count from the type info.
 */
package com.cydanex.dataflow.storeddata.url;

import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.LatestDataResult;
import com.cydanex.dataflow.storeddata.StoredDataResult;
import com.cydanex.dataflow.storeddata.stream.Block;
import com.cydanex.dataflow.storeddata.stream.LatestDataBlock;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LatestRequest extends Request {
	private final Map<UUID, DataLatestBytes> latestByUuid = new HashMap<UUID, DataLatestBytes>();
	/**
	 * expectedBlockCount stays -1 until checkTypeInfo runs, so processBlock cannot report done
	 * before the block count is known.
	 */
	private int blocksSeen = 0, expectedBlockCount = -1;

	public LatestRequest(TypeDescriptor descriptor) {
		super(descriptor);
	}

	@Override
	final boolean processBlock(Block block) {
		LatestDataBlock ldBlock = (LatestDataBlock)block;
		
		LatestDataResult.updateMap(latestByUuid, ldBlock.getData());
		
		blocksSeen++;
		if(blocksSeen == expectedBlockCount) {
			return true; // done
		} else {
			return false;
		}
	}

	@Override
	final boolean checkTypeInfo(TypeInfo typeInfo) {
		// Blocks already processed in the current pass count toward the total, so the request may
		// be satisfied as soon as the count arrives.
		expectedBlockCount = typeInfo.getBlockCount();
		if(blocksSeen == expectedBlockCount) {
			return true; // done
		} else {
			return false;
		}
	}

	public String toString() {
		return "getLatestData " + getDescriptor();
	}

	@Override
	StoredDataResult finishResult() {
		return new LatestDataResult(latestByUuid.values(), StoredDataResult.Code.NotComplete);
	}

	@Override
	final StoredDataResult errorResult() {
		return new LatestDataResult(null, StoredDataResult.Code.Error);
	}
}

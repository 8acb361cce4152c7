package com.cydanex.dataflow.storeddata.url;

import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.StoredDataResult;
import com.cydanex.dataflow.storeddata.stream.Block;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One query handed to the worker thread; the caller blocks until exactly one result is queued.
 */
public abstract class Request {
	private final TypeDescriptor descriptor;
	/**
	 * The queue holds one result, so a second finish or error would make add throw
	 * IllegalStateException; each request must be completed only once.
	 */
	private final BlockingQueue<StoredDataResult> resultQueue = new LinkedBlockingQueue<StoredDataResult>(1);
	
	public Request(TypeDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public TypeDescriptor getDescriptor() {
		return descriptor;
	}

	/**
	 * Blocks the calling thread until the worker calls finish or error.
	 */
	public StoredDataResult getResult() throws InterruptedException {
		return resultQueue.take();
	}
	
	private void enqueueResult(StoredDataResult result) {
		resultQueue.add(result);
	}
	
	public void error() {
		enqueueResult(errorResult());
	}
	
	public void finish() {
		enqueueResult(finishResult());
	}
	
	/**
	 * Fills in everything that would be learned from the block's header and indicates whether the data request has
	 * sufficient information to answer.
	 * @param info Type information gathered from all blocks seen.
	 * @return true if there is sufficient information to answer the request, otherwise false.
	 */
	abstract boolean checkTypeInfo(TypeInfo info);
	
	/**
	 * Process a data block.
	 * @param block The block to process.
	 * @return true if there is sufficient information to answer the request, otherwise false.
	 */
	abstract boolean processBlock(Block block);
	
	/**
	 * Result to return when an error occurs.
	 * @return The result.
	 */
	abstract StoredDataResult errorResult();
	
	/**
	 * Result to return after successful data processing.
	 * @return The result.
	 */
	abstract StoredDataResult finishResult();
}

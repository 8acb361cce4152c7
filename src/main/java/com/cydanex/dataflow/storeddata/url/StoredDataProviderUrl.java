/*
 * Answers stored-data queries by streaming blocks from a URL on one background worker thread.
 * Callers queue a Request and block on its result queue; the worker dispatches queued requests
 * and, while any remain pending, opens the URL and feeds each block to the requests of its type.
 * The first full pass also records per-type TypeInfo; at end of stream pending requests are
 * checked against it, and later requests can often be answered from it without reading.
 * workerRunning is only touched while holding the requestQueue lock.
 */
package com.cydanex.dataflow.storeddata.url;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;
import com.cydanex.dataflow.storeddata.LatestDataResult;
import com.cydanex.dataflow.storeddata.SequenceDataResult;
import com.cydanex.dataflow.storeddata.SequenceNumberResult;
import com.cydanex.dataflow.storeddata.StoredDataResult;
import com.cydanex.dataflow.storeddata.stream.Block;
import com.cydanex.dataflow.storeddata.stream.BlockHeader;
import com.cydanex.dataflow.storeddata.stream.BlockIO;
import com.cydanex.utils.IntIntervals;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class StoredDataProviderUrl implements IStoredDataProvider {
	private static final Logger log = Logger.getLogger(StoredDataProviderUrl.class);
	private final BlockingQueue<Request> requestQueue = new LinkedBlockingQueue<Request>();
	private final URL url;
	private final Map<TypeDescriptor, TypeInfo> typeInfos = new HashMap<TypeDescriptor, TypeInfo>();
	private final AtomicInteger openCount = new AtomicInteger();
	/**
	 * Set only after a complete pass; while false, typeInfos may be partial and dispatch does not
	 * consult it.
	 */
	private boolean infoComplete = false;
	private boolean workerRunning = false;
	
	private final class RequestWorker implements Runnable {
		private final List<Request> pendingRequests = new LinkedList<Request>();

		private void dispatch(Request request) {
			// Until info is complete, a request can only ride along with the current pass;
			// finishPending checks it against the full info at end of stream.
			if(!(infoComplete)) {
				pendingRequests.add(request);
				return;
			}
			
			TypeInfo typeInfo = typeInfos.get(request.getDescriptor());
			if(typeInfo == null) {
				// no data for this type
				request.finish();
				return;
			}
			
			if(request.checkTypeInfo(typeInfo)) {
				// that's all we need to meet the request
				request.finish();
				return;
			}
			
			pendingRequests.add(request);
		}

		private boolean drainQueue() {
			Request request;
			while((request = requestQueue.poll()) != null) {
				dispatch(request);
			}
			
			if(pendingRequests.isEmpty()) {
				return false;
			} else {
				return true;
			}
		}

		/**
		 * Returns false if nothing is pending and no request arrives within timeout ms. Each
		 * arriving request is dispatched, which may finish it at once, and the wait goes on with
		 * the time left: a request arriving 300 ms into a 1000 ms wait that finishes immediately
		 * leaves 700 ms.
		 */
		private boolean awaitRequests(long timeout) throws InterruptedException {
			long funTime = System.currentTimeMillis() + timeout;
			
			while(pendingRequests.isEmpty() && timeout > 0) {
				Request request = requestQueue.poll(timeout, TimeUnit.MILLISECONDS);
				if(request == null) {
					return false;
				} else {
					dispatch(request);
				}
				timeout = funTime - System.currentTimeMillis();
			}
			
			return drainQueue();
		}

		private void finishPending() {
			Iterator<Request> iterator = pendingRequests.iterator();
			while(iterator.hasNext()) {
				Request request = iterator.next();
				
				TypeInfo typeInfo = typeInfos.get(request.getDescriptor());
				// Requests satisfied by the complete info finish here; the rest stay pending for
				// another pass over the stream.
				if(typeInfo == null || request.checkTypeInfo(typeInfo)) {
					request.finish();
					iterator.remove();
				}
			}
			
			infoComplete = true;
		}
		
		private void readBlocks(DataInput dataInput) throws Exception {
			Block block;
			
			try {
				do {
					block = BlockIO.readBlock(dataInput, new BlockHeader(dataInput), true);
					
					if(block == null) {
						throw new Exception("Corrupt data");
					}
					
					// Waits up to a second for work when nothing is pending; if none arrives, the
					// pass stops early.
					if(awaitRequests(1000)) {
						if(!(infoComplete)) { // skip info stuff if we're done preparing
							TypeDescriptor descriptor = block.getTypeDescriptor();
							TypeInfo typeInfo = typeInfos.get(descriptor);
	
							if(typeInfo == null) {
								typeInfo = new TypeInfo();
								typeInfos.put(descriptor, typeInfo);
							}
	
							typeInfo.addBlockInfo(block);
						}
						
						for(Iterator<Request> i = pendingRequests.iterator(); i.hasNext();) {
							Request request = i.next();
							
							if(request.getDescriptor().equals(block.getTypeDescriptor()) && request.processBlock(block)) {
								// we have everything we need to satisfy the query
								request.finish();
								i.remove();
							}
						}
					} else {
						// all queries satisfied
						break;
					}
				} while(true);
				
				// A pass stopped early leaves partial info; clearing it keeps the next pass from
				// adding the same blocks to existing TypeInfo counts and lists a second time.
				if(!(infoComplete)) {
					typeInfos.clear(); // don't need that stuff any more
				}
			} catch(EOFException e) {
				// normal exit
				if(!(infoComplete)) {
					finishPending();
				}
			}
		}

		public final void run() {
			log.debug("BEGIN worker thread");
			
			try {
				do {
					// Checking for work and clearing workerRunning under the lock that submit
					// holds while queueing means each new request is either seen here or causes a
					// new worker to start.
					synchronized(requestQueue) {
						if(!drainQueue()) {
							workerRunning = false;
							break;
						}
					}
					
					// Each loop is a full pass over the stream; requests still pending after a
					// pass cause the URL to be opened again.
					while(!pendingRequests.isEmpty()) {
						log.debug("Opening " + url);
						
						DataInputStream dataInput = new DataInputStream(new BufferedInputStream(url.openStream()));
						
						openCount.incrementAndGet();
						readBlocks(dataInput);
						
						log.debug("Closing " + url);
						dataInput.close();
					}
				} while(true);
			} catch(Exception e) {
				log.warn("Reporting error to " + pendingRequests.size() + " requests", e);

				// invalidate everything
				infoComplete = false;
				typeInfos.clear();
				
				synchronized(requestQueue) {
					// Queued requests are added to pending here because infoComplete is now false,
					// so they also receive the error.
					drainQueue();
					
					for(Request request : pendingRequests) {
						request.error();
					}
					
					// signal that we're done, must be done while still holding the requestQueue lock
					workerRunning = false;
				}
			}
			log.debug("END worker thread");
		}
	}
	
	public StoredDataProviderUrl(URL url) {
		this.url = url;
	}

	private StoredDataResult submit(Request request) {
		try {
			// submit our request to worker thread for processing
			synchronized(requestQueue) {
				requestQueue.add(request);
				
				// At most one worker runs at a time; starting it while holding the lock keeps the
				// worker's exit check from interleaving.
				if(!workerRunning) {
					workerRunning = true;
					new Thread(new RequestWorker(), "sdp-url").start();
				}
			}
			
			// wait for worker to complete processing
			return request.getResult();
		} catch(Exception e) {
			// Reached when waiting for the result throws, such as on interruption.
			return request.errorResult();
		}
	}

	private StoredDataResult execute(Request request) {
		log.debug("Begin " + request);
		StoredDataResult result = submit(request);
		log.debug("End " + request);
		return result;
	}

	public String getIdentifier() {
		return url.toString();
	}

	/**
	 * For debugging, can be used to get a count of the number of opens to the data file.
	 * @param clear Whether to clear the count when read.
	 * @return A string to describe status of requests.
	 */
	public String getRequestStatus(boolean clear) {
		int count;
		
		if(clear) {
			count = openCount.getAndSet(0);
		} else {
			count = openCount.get();
		}
		
		return url.toString() + " " + count;
	}

	public SequenceNumberResult getSequenceInterval(TypeDescriptor descriptor, long earliest, long latest) {
		return (SequenceNumberResult)execute(new FirstLastRequest(descriptor, earliest, latest));
	}

	public SequenceDataResult getSequenceData(TypeDescriptor descriptor, IntIntervals intervals, int count) {
		if(intervals.isEmpty()) {
			// Empty intervals are answered without starting a worker or opening the URL.
			return new SequenceDataResult(StoredDataResult.Code.Done); // nothing to do
		} else {
			return (SequenceDataResult)execute(new SequenceRequest(descriptor, intervals, count));
		}
	}

	public LatestDataResult getLatestData(TypeDescriptor descriptor) {
		return (LatestDataResult)execute(new LatestRequest(descriptor));
	}
}

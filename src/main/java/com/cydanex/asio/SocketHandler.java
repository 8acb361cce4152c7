package com.cydanex.asio;

import java.nio.channels.SelectionKey;

/**
 * Abstract base class for socket handlers
 */
abstract class SocketHandler extends IOObject {
	/**
	 * Two below TimeoutOperation's priority, leaving MAX_PRIORITY + 1 for a partly written
	 * operation.
	 */
	public static final int MAX_PRIORITY = 999999998;

	private			SelectionKey key = null;
	private			long writeCount = 0;
	private			long readCount = 0;
	private			boolean cancelFlag = false;
	
	SocketHandler(IOService ioservice) {
		super(ioservice);
	}

	SocketHandler(IOService ioservice, int priority) {
		super(ioservice, priority);
	}

	/** Set the selection key for this object
	 * 
	 * @param key SelectionKey for the opened socket.
	 */
	final void setKey(SelectionKey key) {
		this.key = key;
	}

	/** Get the selection key for this object
	 * 
	 * @return The selection key that was set, or null.
	 */
	final SelectionKey getKey() {
		return key;
	}

	/** Record add to total bytes read at the application level. Does not include any kernel, Java or network overhead.
	 * 
	 * @param	n number of bytes that were read. 
	 */
	final void recordRead(int n) {
		readCount += n;
		// Also adds to the io service totals, which count every handler.
		ioservice.total_read += n;
	}

	/** Record add to total bytes write at the application level. Does not include any kernel, Java or network overhead.
	 * 
	 * @param	n number of bytes that were written. It is possible the other side did not read the bytes.
	 */
	final void recordWrite(long n) {
		writeCount += n;
		ioservice.total_wrote += n;
	}


	/** Stop any pending operations		
	 * 
	 * @param error ERROR to report on pending operations
	 */
	abstract void fail(IOError error);

	/** Called when we can write to a socket
	 */
	abstract void onWritable();

	/** Called when we can read from a socket
	 */
	abstract void onReadable();	
	
	public long get_read_count() {
		return readCount;
	}

	public long get_write_count() {
		return writeCount;
	}

	/** Complete pending operations with operation_cancelled and close the selection key. */
	public void cancel() {
		// Only the first call does anything; later calls return without effect.
		if (cancelFlag==false) {
			cancelFlag = true;
			fail(IOError.operation_cancelled);
			if (key!=null && key.isValid()) {
				Object attach;
				// A connect or accept in progress lives in the key's attachment, not in the
				// handler's queues, so it must be completed here.
				if ((attach = key.attachment()) instanceof ConnectOperation) {
					ioservice.completeOperation((ConnectOperation) attach, IOError.operation_cancelled);
				} else if (attach instanceof AcceptOperation) {
					ioservice.completeOperation((AcceptOperation) attach, IOError.operation_cancelled);
				}								
				IOService.closeKey(key);
				// With the key cleared, later read_some and write calls complete with
				// operation_cancelled.
				key = null;
			}			
		}
	}

	/** Determine if an operation was cancelled.
	 * 
	 * @return true if a previous call to {@link #cancel()} was made.
	 */
	public boolean cancelled() {
		return cancelFlag;
	}
}

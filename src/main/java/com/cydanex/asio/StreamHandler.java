package com.cydanex.asio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.GatheringByteChannel;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.WritableByteChannel;
import java.util.PriorityQueue;

/**
 * Read and write handling for stream sockets.
 * 
 * Keeps at most one pending read and a priority queue of
 * pending writes. Completed operations are handed to the
 * io service.
 */
abstract class StreamHandler extends SocketHandler {
	private final PriorityQueue<WriteOperation> writeQueue = new PriorityQueue<WriteOperation>();
	private ReadOperation pendingRead = null;
		
	StreamHandler(IOService ioservice, int priority) {
		super(ioservice, priority);
	}
	
	StreamHandler(IOService ioservice) {
		super(ioservice);
	}
		
	/* (non-Javadoc)
	 * @see com.cydanex.asio.SocketHandler#fail(com.cydanex.asio.IOError)
	 */
	@Override
    void fail(IOError error) {
		if (pendingRead != null) {
			ioservice.completeOperation(pendingRead, error);
			pendingRead = null;
		}
		while(!writeQueue.isEmpty())
			ioservice.completeOperation(writeQueue.poll(), error);
    }

	/**
	 * Only one read may be pending; a second call completes at once with already_reading. Priority
	 * is capped at MAX_PRIORITY so only a partly written operation can rank above user operations.
	 */
	public void read_some(ByteBuffer buffer, IHandleRead callback, int priority) {
		ReadOperation read = new ReadOperation(buffer, Math.min(priority,MAX_PRIORITY), callback);
		if (!cancelled()) {
			SelectionKey key = getKey();
			// A key still holding a ConnectOperation or AcceptOperation, or none at all, counts as
			// not connected.
			if (key!=null && key.attachment()!=null && key.attachment() instanceof SocketHandler) {
				if (pendingRead==null) {
					pendingRead = read;
					key.interestOps(key.interestOps() | SelectionKey.OP_READ);
				} else {
					ioservice.completeOperation(read, IOError.already_reading);
				}
			} else {
				ioservice.completeOperation(read, IOError.not_connected);
			}
		} else {
			ioservice.completeOperation(read, IOError.operation_cancelled);
		}
	}
	
	/** Start a read operation
	 * 
	 * @param buffer This buffer must remain valid until the completion callback is called.
	 * @param callback Callback to receive data from socket. READ data has been applied to the buffer.
	 */
	public void read_some(ByteBuffer buffer, IHandleRead callback) {
		read_some(buffer, callback, getDefaultPriority());
	}
	
	/**
	 * Tries the write at once when nothing is queued, so a short buffer may complete without
	 * waiting for the selector. Writes queued behind others keep their order through priority and
	 * sequence.
	 */
	public void write(ByteBuffer buffer, IHandleWrite callback, int priority) {
		WriteOperation write = new WriteOperation(buffer, Math.min(priority,MAX_PRIORITY), callback);
		if (cancelled()) {
			ioservice.completeOperation(write, IOError.operation_cancelled);
		} else if (buffer.hasRemaining()==false) {
			ioservice.completeOperation(write, IOError.OK);
		} else {
			SelectionKey key = getKey();
			if (key!=null && key.attachment()!=null && key.attachment() instanceof SocketHandler) {
				if (writeQueue.isEmpty()) {
					WritableByteChannel channel = (WritableByteChannel) key.channel();
					IOError opError = IOError.OK;
					try {
						int nwrote;
						if ((nwrote = channel.write(write.getBuffer()))>=0) {
							recordWrite(nwrote);
							// A zero byte write leaves the priority alone, since nothing was sent
							// and the operation has not started.
							if (write.getBuffer().hasRemaining() && nwrote != 0) {
								// keep the partly written operation at the head of the queue
								write.setPriority(SocketHandler.MAX_PRIORITY + 1);
							}
						} else {
							opError = IOError.write_eof;
						}
					} catch (NotYetConnectedException e) {
						opError = IOError.not_connected;
					} catch (ClosedChannelException e) {
						opError = IOError.channel_closed;
					} catch (IOException e) {
						opError = IOError.write_error;
					} 
					// A failed write also closes the key; the caller still gets its own
					// completion.
					if (!opError.isOK() || !write.getBuffer().hasRemaining()) {
						ioservice.completeOperation(write, opError);
						if (!opError.isOK()) {
							IOService.closeKey(key);
						}
						return;
					}
				}
				writeQueue.add(write);
				// OP_WRITE is only added for the first queued write; later writes rely on it
				// already being set.
				if (writeQueue.size()==1) {
					key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
				}				
			} else {
				ioservice.completeOperation(write, IOError.not_connected);
			}
		}
	}
	
	/** Start a write operation
	 * 
	 * @param buffer This buffer must remain valid until the completion callback is called.
	 * @param callback Callback called when all data in the buffer has been sent or the write failed.
	 */
	public void write(ByteBuffer buffer, IHandleWrite callback) {
		write(buffer, callback, getDefaultPriority());
	}
	
	@Override
	void onWritable() {
		SelectionKey key = getKey();
		GatheringByteChannel channel = (GatheringByteChannel) key.channel();
		int n;
		IOError opError = IOError.OK;
		try {
			// Keeps writing queued operations in priority order until the channel stops accepting
			// bytes.
			while(opError.isOK() && !writeQueue.isEmpty()) {
				WriteOperation write = writeQueue.peek();
				if ((n = channel.write(write.getBuffer())) > 0) {
					recordWrite(n);
					if (!write.getBuffer().hasRemaining()) {
						writeQueue.poll();
						ioservice.completeOperation(write, opError);
					} else {
						// keep the partly written operation at the head of the queue
						writeQueue.peek().setPriority(SocketHandler.MAX_PRIORITY + 1);
						break; // wrote as much as possible
					}
				} else {
					break; // wrote as much as possible
				}
			}
		} catch (NotYetConnectedException e) {
			opError = IOError.not_connected;
		} catch (ClosedChannelException e) {
			opError = IOError.channel_closed;
		} catch (IOException e) {
			opError = IOError.write_error;
		} 
		if (opError.isOK()) {
			if (writeQueue.isEmpty()) {
				// Drops OP_WRITE and keeps only OP_READ once the queue drains.
				key.interestOps((key.interestOps() & SelectionKey.OP_READ));
			}
		} else {
			// Only the head operation gets the error here; the rest stay queued until fail runs.
			WriteOperation write = writeQueue.poll();
			ioservice.completeOperation(write, opError);
			IOService.closeKey(key);
		}
	}
	
	@Override
	void onReadable() {
		SelectionKey key = getKey();
		ReadableByteChannel channel = (ReadableByteChannel) key.channel();
		int n;
		IOError opError = IOError.OK;
		try {
			// A spurious wakeup with no bytes leaves the read pending and its interest set.
			if ((n = channel.read(pendingRead.getBuffer()))==0) {
				return; // no read occurred
			} else if (n<0) {
				opError = IOError.read_eof;
			} else {
				recordRead(n);
			}
		} catch (NotYetConnectedException e) {
			opError = IOError.not_connected;
		} catch (ClosedChannelException e) {
			opError = IOError.channel_closed;
		} catch (IOException e) {
			opError = IOError.read_error;
		}
		if (!opError.isOK()) {
			IOService.closeKey(key);
		} else {
			// Clears OP_READ and keeps only OP_WRITE, so the next read_some must set it again.
			key.interestOps((key.interestOps() & SelectionKey.OP_WRITE));					
		}
		// pendingRead is cleared after completion is queued, so a new read can be started from
		// here on.
		ioservice.completeOperation(pendingRead, opError); 
		pendingRead = null;
	}
}

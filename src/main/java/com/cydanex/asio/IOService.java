/*
 * Runs a single-threaded event loop over a NIO Selector and a timer queue, delivering completions
 * through one shared priority queue. Sockets and timers call completeOperation, which stamps the
 * result on an Operation and queues it. Each pass of run() selects, hands ready keys to their
 * attached operation or SocketHandler, turns expired timers into queued completions, and then
 * dispatches queued operations. The completion queue is synchronized so other threads can add to
 * it, and add_custom_callback wakes the selector for them. When run() ends, waiting timers and
 * valid keys are failed, and all queued operations are dispatched before the selector closes.
 */
package com.cydanex.asio;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

public class IOService implements Runnable
{
	/**
	 * Holds completed operations waiting for dispatch, ordered by Operation's own comparison; its
	 * monitor is the only lock guarding it.
	 */
	private final PriorityQueue<Operation> pendingTimers = new PriorityQueue<Operation>();
	/**
	 * Waiting Timer objects; run() treats its head as the next timer to expire, and it is used
	 * without locking.
	 */
	private final TimerQueue timerQueue = new TimerQueue();
	private final Selector selector;
	private Thread ioThread = null;
	private IOError error = IOError.OK;
	
	/**
	 * Byte counters reported by get_read_count and get_write_count; nothing in this class writes
	 * them.
	 */
	protected long total_wrote = 0;
	protected long total_read = 0;
	
	final void addTimer(Timer timer)
	{
		timerQueue.push(timer);
	}
	
	/**
	 * Repositions a waiting timer inside the queue; Timer.set_expire_time calls this after
	 * changing its expire time.
	 */
	final void removeTimer(Timer timer)
	{
		timerQueue.reposition(timer);
	}
	
	final void cancelTimer(Timer timer, TimeoutOperation operation)
	{
		timerQueue.remove(timer);
		completeOperation(operation, IOError.operation_cancelled);
	}
	
	final SelectionKey registerChannel(AbstractSelectableChannel channel, int ops, Object att) throws ClosedChannelException
	{
		return channel.register(selector, ops, att);
	}
	
	/**
	 * The handler is never called from here; it runs later in runExpired, after the current select
	 * pass.
	 */
	final void completeOperation(Operation operation, IOError error)
	{
		operation.setError(error);
		synchronized (pendingTimers)
		{
			pendingTimers.add(operation);
		}
	}
	
	/**
	 * Returns Integer.MIN_VALUE on an empty queue, so runExpired then takes nothing.
	 */
	private int nextTimeout()
	{
		int next;
		synchronized (pendingTimers)
		{
			next = pendingTimers.isEmpty()
					? Integer.MIN_VALUE
					: pendingTimers.peek().getPriority();
		}
		return next;
	}
	
	/**
	 * Operations are moved out under the lock and dispatched after it is released, so handlers do
	 * not block threads queuing completions. Anything a handler queues waits for a later pass, and
	 * exceptions are printed without stopping the rest of the batch.
	 */
	private void runExpired(int pri)
	{
		List<Operation> list = new LinkedList<Operation>();
		
		synchronized (pendingTimers)
		{
			// Example: if the head has priority 5, operations keep being taken while the head has
			// priority 5 or more; the Integer.MIN_VALUE passed in the finally block takes them
			// all.
			for (; !pendingTimers.isEmpty() && pendingTimers.peek().getPriority() >= pri; )
			{
				list.add(pendingTimers.poll());
			}
		}
		
		for (Operation op : list)
		{
			try {
				op.dispatch();
			} catch(Exception e) {
				System.err.println("Exception in call back handler within IO thread, trying to recover");
				System.err.println(e.getMessage());
				e.printStackTrace(System.err);
			}
		}
	}
	
	/**
	 * Detaching first means abortAll and later dispatch find no operation on this key; close
	 * errors are ignored because the key is cancelled either way.
	 */
	static void closeKey(SelectionKey key)
	{
		key.attach(null);
		try { key.channel().close(); } catch(Exception e) {}
		key.cancel();
	}
	
	/**
	 * Each timer's handler is taken and completed with error; on keys, accept and connect
	 * operations are completed, SocketHandlers fail their own queued work, and then each key is
	 * closed.
	 */
	private void abortAll(IOError error)
	{
		while (!timerQueue.isEmpty())
		{
			completeOperation(timerQueue.pop().takeHandler(), error);
		}
		
		for (SelectionKey key : selector.keys()) 
		{
			if (key.isValid())
			{
				Object attached = key.attachment();
				if (attached != null)
				{
					if (attached instanceof AcceptOperation)
					{
						completeOperation((AcceptOperation)attached, error);
					}
					else if (attached instanceof ConnectOperation)
					{
						completeOperation((ConnectOperation)attached, error);
					}
					else if (attached instanceof SocketHandler)
					{
						((SocketHandler)attached).fail(error);
					}
				}
				
				closeKey(key);
			}
		}
	}
	
	private boolean hasPending()
	{
		boolean result;
		synchronized (pendingTimers)
		{
			result = !pendingTimers.isEmpty();
		}
		return result;
	}
	
	private static Selector openSelector()
	{ 
		Selector t = null;
		try {
			t = Selector.open();
		}
		catch(Exception e)
		{ 
			t = null;
		}
		return t;
	}
	
	public IOService()
	{
		selector = openSelector();
		if (selector == null)
		{
			error = IOError.open_selector_error;
		}
	}
	
	public long get_read_count()
	{
		return total_read;
	}
	
	public long get_write_count()
	{
		return total_wrote;
	}
	
	/**
	 * Wakes the selector only when called from another thread after run() has started, so a
	 * blocking select returns and the callback gets dispatched.
	 */
	public void add_custom_callback(IHandleCustomCallback cb, int pri)
	{
		completeOperation(new CustomCallbackOperation(cb, pri), IOError.OK);
		if (ioThread != null && Thread.currentThread() != this.ioThread)
		{
			selector.wakeup();
		}
	}
	
	public void add_custom_callback(IHandleCustomCallback cb)
	{
		add_custom_callback(cb, 0);
	}

	public void cancel()
	{
		error = IOError.selector_closed;
	}

	public IOError getError()
	{
		return error;
	}	

	public void run()
	{
		ioThread = Thread.currentThread();
		
		try 
		{
			long selectTimout = 0;
			
			// cancel() and the catch blocks stop the loop by making error non-OK, which is checked
			// at the top of each pass.
			while (error.isOK())
			{
				selectTimout = -1;
				// Queued completions force a non-blocking selectNow; otherwise the next timer
				// bounds the wait. For example, a timer 90 minutes away gives 3,600,000 ms, and
				// one already past gives 0.
				if (false == hasPending())
				{
					if (timerQueue.isEmpty())
					{
						selectTimout = -1;
					}
					else
					{
						// wait at most one hour
						selectTimout = timerQueue.peek().getExpireTime() - System.currentTimeMillis();
						if (selectTimout < 0) 
						{
							selectTimout = 0;
						}
						else
						{
							selectTimout = Math.min(selectTimout, 60*1000*60);
						}
					}
				}
				else
				{
					selectTimout = 0;
				}
				
				// With no timer, no queued completion and no key with interest ops, a blocking
				// select could wait forever, so the loop ends instead.
				if (selectTimout < 0)
				{
					boolean shouldWait = false;
					for (SelectionKey key : selector.keys()) 
					{
						if (key.isValid() && key.interestOps() != 0)
						{
							shouldWait = true;
							break;
						}
					}
					if (shouldWait == false)
					{
						break;
					}
				}
				
				if (selectTimout > 0)
				{
					selector.select(selectTimout);
				}
				else if (selectTimout == 0)
				{
					selector.selectNow();
				}
				else
				{
					selector.select();
				}
					
				// Each key is removed from the selected set so it is not handled twice, and
				// connect and accept readiness take precedence over read and write.
				for (Iterator<SelectionKey> it = selector.selectedKeys().iterator(); it.hasNext();) 
				{
					SelectionKey key = it.next();
					it.remove();

					if (key.isValid())
					{
						if (key.isConnectable()) 
						{
							ConnectOperation connect = (ConnectOperation) key.attachment();
							connect.completeConnect(key); 
						}
						else if (key.isAcceptable()) 
						{
							AcceptOperation acceptOperation = (AcceptOperation) key.attachment();
							acceptOperation.completeAccept(key);
						}
						else if (key.isWritable() || key.isReadable()) 
						{
							SocketHandler handler = (SocketHandler) key.attachment();
							if (key.isWritable()) 
							{ 
								handler.onWritable(); 
							}
							// onWritable may have closed the key, so validity is checked again
							// before reading.
							if (key.isValid() && key.isReadable()) 
							{ 
								handler.onReadable(); 
							}
						}
					}
				}
				
				long nowTime = System.currentTimeMillis();
				// Expired timers become queued OK completions here, so their handlers are
				// dispatched through the same queue as socket results.
				while (!timerQueue.isEmpty() && timerQueue.peek().getExpireTime() <= nowTime) 
				{
					completeOperation(timerQueue.pop().takeHandler(), IOError.OK);
				}
				
				this.runExpired(this.nextTimeout());
			}
		}
		catch (ClosedSelectorException e)
		{
			error = IOError.selector_closed;
			throw e;
		}
		catch (IOException e)
		{
			error = IOError.io_error;
			throw new RuntimeException(e);
		}
		catch (Exception e)
		{
			error = IOError.other;
			throw new RuntimeException(e);
		}
		finally
		{
			// After a normal exit error is still OK, so leftover timers and attached operations
			// complete with OK; after an exception they get the recorded error.
			abortAll(error);
			runExpired(Integer.MIN_VALUE);
			try { selector.close(); } catch (Exception e) {}
		}
	}
}

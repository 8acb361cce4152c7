/*
 * One-shot timer on an IOService. wait() stores the handler and pushes the timer into the
 * service's queue, and the IO loop pops it and completes the handler with OK once the expire time
 * passes. cancel() completes a waiting handler as cancelled and disables the timer permanently.
 */
package com.cydanex.asio;

import com.cydanex.utils.TimeUtils;

public class Timer implements Comparable<Timer>
{
	private final IOService service;
	protected int index = -1;
	private long expireTime = 0;
	private boolean cancelled = false;
	private IHandleTimeout handler = null;
	
	private final static long farFuture = TimeUtils.futureTime;
	
	public Timer(IOService service)
	{
		this.service = service;
	}
	
	public void set_expire_time(long milliseconds)
	{
		if (cancelled)
			return;
		
		// Absolute milliseconds, clamped to farFuture; a waiting timer is then repositioned in the
		// queue.
		expireTime = Math.min(milliseconds, farFuture);
		
		if (isWaiting())
		{
			service.removeTimer(this);
		}
	}
	
	public void set_from_now(long milliseconds)
	{
		long nowTime = System.currentTimeMillis();
		// Comparing with farFuture - nowTime avoids overflowing nowTime + milliseconds; any delay
		// larger than that gap becomes farFuture.
		set_expire_time((milliseconds > farFuture - nowTime) 
				? (farFuture) 
				: (nowTime + milliseconds));
	}
	
	public void wait(IHandleTimeout h)
	{
		if (cancelled)
		{
			service.completeOperation(new TimeoutOperation(h), IOError.operation_cancelled);
			return;
		}
		
		if (isWaiting())
		{
			service.completeOperation(new TimeoutOperation(h), IOError.already_waiting);
		}
		else
		{
			handler = h;
			service.addTimer(this);
		}
	}
	
	public void cancel()
	{
		if (!cancelled)
		{
			if (isWaiting())
			{
				service.cancelTimer(this, new TimeoutOperation(handler));
				handler = null;
			}
			cancelled = true;
		}
	}
	
	public IOService ioservice()
	{
		return service;
	}
	
	private boolean isWaiting() 
	{
		return handler != null;
	}
	
	/**
	 * Clearing handler leaves the timer not waiting, so wait() can be called again for another
	 * expiry.
	 */
	final TimeoutOperation takeHandler()
	{
		TimeoutOperation result = new TimeoutOperation(handler);
		handler = null;
		return result;
	}
	
	final long getExpireTime()
	{
		return expireTime;
	}
	
	@Override
	public int compareTo(Timer rhs)
	{
		if (expireTime < rhs.expireTime) 
		{
			return -1;
		}
		else if (expireTime > rhs.expireTime) 
		{
			return 1;
		}
		return 0;
	}
}

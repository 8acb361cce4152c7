/*
 * Helpers for an asynchronous I/O service. One arms a one-shot timer from a Duration, and another
 * keeps the service busy with a timer set to the longest Duration. Two post a cancel of the
 * service or of a timer as a custom callback, instead of calling it directly. The last runs the
 * service and logs how it ended.
 */
package com.cydanex.utils;

import com.cydanex.asio.IHandleCustomCallback;
import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IOError;
import com.cydanex.asio.IOService;
import com.cydanex.asio.Timer;
import com.cydanex.autolog.Logger;

public class Asio
{
	public static Timer waitFromNowOnce(
			final IOService service,
			Duration delay,
			final IHandleTimeout callback)
	{
		final Timer res = new Timer(service);
		res.set_from_now(delay.inMillis());
		res.wait(callback);
		return res;
	}

	public static Timer keepRunning(
			final IOService service)
	{
		// Duration.forever converts to Long.MAX_VALUE milliseconds through the clamped unit
		// conversion.
		return waitFromNowOnce(service, Duration.forever,
				new IHandleTimeout()
				{
					@Override
					public void handle_timeout(IOError error)
					{ }
				});
	}
	
	public static void cancel(final IOService service)
	{
		service.add_custom_callback(new IHandleCustomCallback() {
			@Override
			public void handle_custom_callback()
			{ service.cancel(); }
		});
	}
	
	public static void cancelTimer(final IOService service, final Timer timer)
	{
		service.add_custom_callback(new IHandleCustomCallback() {
			@Override
			public void handle_custom_callback()
			{ timer.cancel(); }			
		});
	}

	public static void runIOService(
			IOService service,
			Logger log)
	{
		try
		{
			service.run();
			log.info("IOService terminated: " + service.getError());
		}
		catch (Exception ex)
		{
			log.warn("IOService run", ex);
		}
	}
}

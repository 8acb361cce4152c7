/*
 * Adapts event subscription callbacks: each start/stop times update is stored on its event, and
 * the hook hears about it only if the container accepted it as newer.
 */
package com.gallato.clientmodule.data.containers;

import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.data.ICallbackData;
import com.gallato.clientmodule.data.StartStopTimesData;
import com.gallato.clientmodule.data.TimeObject;
import com.gallato.clientmodule.details.Attachments;

final class EventDataCallback implements ICallbackData {

	private IDataHook hook;

	EventDataCallback(IDataHook hook) {
		this.hook = hook;    		
	}

	public final void gotData(Attachments obj, TimeObject data, boolean live) {
		Event event = (Event) obj;
		StartStopTimesData times = (StartStopTimesData) data;
		// set returns false when stored data is at least as new, so stale or repeated updates
		// never reach the hook.
		if (StartStopTimesContainer.set(event, times)) {
			hook.gotData(event, times);
		}
	}
}

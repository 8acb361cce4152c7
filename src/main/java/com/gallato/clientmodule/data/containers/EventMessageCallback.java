/*
 * Handles latest-message updates for an event: MessageContainer.set keeps the message per kind
 * only when it is strictly newer than the stored one of that kind, and only then is the hook
 * called, so stale or repeated messages never reach it.
 */
package com.gallato.clientmodule.data.containers;

import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.data.ICallbackData;
import com.gallato.clientmodule.data.MessageData;
import com.gallato.clientmodule.data.TimeObject;
import com.gallato.clientmodule.details.Attachments;

final class EventMessageCallback
implements
ICallbackData
{
	
	private IDataHook hook;
	
	EventMessageCallback(IDataHook hook) {
		this.hook = hook;
	}
	
	public final
	void gotData(
		Attachments	attachments,
		TimeObject	timeObject,
		boolean		parsed
	) {
		Event event										= (Event)attachments;
		MessageData									data		= (MessageData)timeObject;
		
		if (MessageContainer.set(event, data)) {
			hook.gotData(event, data);
		}
	}
}

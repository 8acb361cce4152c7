/*
 * Receives the message sequence for an event from MessageContainer's ranged subscribe, adds each
 * message to the container that MessageContainer.attach stored under eventSequenceKey, and calls
 * the hook only when that container exists and accepts the message, which lets the container's add
 * decide what the hook sees.
 */
package com.gallato.clientmodule.data.containers;

import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.data.ICallbackData;
import com.gallato.clientmodule.data.MessageData;
import com.gallato.clientmodule.data.TimeObject;
import com.gallato.clientmodule.details.Attachments;

final class EventSequenceCallback
implements
ICallbackData
{
	private IDataHook hook;
	
	EventSequenceCallback(IDataHook hook) {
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

	    @SuppressWarnings("unchecked")
	    ITimeObjectContainer<MessageData> container = (ITimeObjectContainer<com.gallato.clientmodule.data.MessageData>)event.getAttachment(MessageContainer.eventSequenceKey);
		if ((container != null) && (container.add(data))) {
			hook.gotData(event, data);
		}
	}
}

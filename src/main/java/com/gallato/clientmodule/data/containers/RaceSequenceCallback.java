/*
 * Receives the message sequence for a race from MessageContainer's ranged subscribe, adds each
 * message to the container attached under raceSequenceKey by MessageContainer.attach, and calls
 * the hook only when that container exists and its add returns true, so races never attached
 * receive nothing.
 */
package com.gallato.clientmodule.data.containers;

import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.data.ICallbackData;
import com.gallato.clientmodule.data.MessageData;
import com.gallato.clientmodule.data.TimeObject;
import com.gallato.clientmodule.details.Attachments;

final class RaceSequenceCallback
implements
ICallbackData
{
	private IDataHook hook;
	
	RaceSequenceCallback(IDataHook hook) {
		this.hook = hook;
	}
	
	public final
	void gotData(
		Attachments	attachments,
		TimeObject	timeObject,
		boolean		parsed
	) {
		Race race										= (Race)attachments;
		MessageData									data		= (MessageData)timeObject;

	    @SuppressWarnings("unchecked")
	    ITimeObjectContainer<MessageData> container = (ITimeObjectContainer<com.gallato.clientmodule.data.MessageData>)race.getAttachment(MessageContainer.raceSequenceKey);
		if ((container != null) && (container.add(data))) {
			hook.gotData(race, data);
		}
	}
}

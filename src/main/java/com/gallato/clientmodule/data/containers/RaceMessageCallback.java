/*
 * Handles latest-message updates for a race by storing each message through MessageContainer.set,
 * which keeps it only if strictly newer than the stored message of the same kind, and calls the
 * hook only after such a store succeeds.
 */
package com.gallato.clientmodule.data.containers;

import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.data.ICallbackData;
import com.gallato.clientmodule.data.MessageData;
import com.gallato.clientmodule.data.TimeObject;
import com.gallato.clientmodule.details.Attachments;

final class RaceMessageCallback
implements
ICallbackData
{
	private IDataHook hook;
	
	RaceMessageCallback(IDataHook hook) {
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
		
		if (MessageContainer.set(race, data)) {
			hook.gotData(race, data);
		}
	}
}

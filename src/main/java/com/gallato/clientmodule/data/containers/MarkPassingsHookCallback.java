/*
 * Receives mark-passings records for competitors of a race, passes each to
 * MarkPassingsContainer.set, and calls the hook only when set reports that the record replaced an
 * older one or was the first, so the hook never receives a record that is not newer than the
 * stored one.
 */
package com.gallato.clientmodule.data.containers;

import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.data.ICallbackData;
import com.gallato.clientmodule.data.MarkPassingsData;
import com.gallato.clientmodule.data.TimeObject;
import com.gallato.clientmodule.details.Attachments;

final class MarkPassingsHookCallback
implements
ICallbackData
{
	private IDataHook hook;
	
	MarkPassingsHookCallback(IDataHook hook) {
		this.hook = hook;
	}

	public final
	void gotData(
		Attachments	attachments,
		TimeObject	timeObject,
		boolean		parsed
	) {
		RaceCompetitor competitor							= (RaceCompetitor)attachments;
		MarkPassingsData						data		= (MarkPassingsData)timeObject;
		
		if (MarkPassingsContainer.set(competitor, data)) {
			hook.gotData(competitor, data);
		}
	}
}

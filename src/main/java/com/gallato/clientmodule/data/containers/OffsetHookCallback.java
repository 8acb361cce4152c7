/*
 * Receives offset position samples for race competitors, looks up the container that
 * CompetitorPositionOffsetContainer.attach stored under offsetKey, and calls the hook only when
 * the competitor has a container and its add returns true, so competitors never attached are
 * skipped and the container decides which samples reach the hook.
 */
package com.gallato.clientmodule.data.containers;

import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.data.CompetitorPositionOffsetData;
import com.gallato.clientmodule.data.ICallbackData;
import com.gallato.clientmodule.data.TimeObject;
import com.gallato.clientmodule.details.Attachments;

final class OffsetHookCallback
implements
ICallbackData
{
	private IDataHook hook;
	
	OffsetHookCallback(IDataHook hook) {
		this.hook = hook;
	}

	public final
	void gotData(
		Attachments	attachments,
		TimeObject	timeObject,
		boolean		parsed
	) {
		RaceCompetitor competitor							= (RaceCompetitor)attachments;
		CompetitorPositionOffsetData			data		= (CompetitorPositionOffsetData)timeObject;
		
	    @SuppressWarnings("unchecked")
	    ITimeObjectContainer<CompetitorPositionOffsetData> container = (com.gallato.clientmodule.data.containers.ITimeObjectContainer<CompetitorPositionOffsetData>)competitor.getAttachment(com.gallato.clientmodule.data.containers.CompetitorPositionOffsetContainer.offsetKey);
		if ((container != null) && (container.add(data))) {
			hook.gotData(competitor, data);
		}
	}
}

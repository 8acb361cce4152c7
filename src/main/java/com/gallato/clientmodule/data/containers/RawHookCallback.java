/*
 * Receives raw position samples for race competitors, fetches the container stored under
 * CompetitorPositionRawContainer.rawKey, and calls the hook only when a container exists and its
 * add accepts the sample; competitors that attach did not reach are skipped, and the container's
 * add decides which samples the hook sees.
 */
package com.gallato.clientmodule.data.containers;

import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.data.CompetitorPositionRawData;
import com.gallato.clientmodule.data.ICallbackData;
import com.gallato.clientmodule.data.TimeObject;
import com.gallato.clientmodule.details.Attachments;

final class RawHookCallback
implements
ICallbackData
{
	private IDataHook hook;
	
	RawHookCallback(IDataHook hook) {
		this.hook = hook;
	}

	public final
	void gotData(
		Attachments	attachments,
		TimeObject	timeObject,
		boolean		parsed
	) {
		RaceCompetitor competitor							= (RaceCompetitor)attachments;
		CompetitorPositionRawData				data		= (CompetitorPositionRawData)timeObject;
		
	    @SuppressWarnings("unchecked")
	    ITimeObjectContainer<CompetitorPositionRawData> container = (com.gallato.clientmodule.data.containers.ITimeObjectContainer<CompetitorPositionRawData>)competitor.getAttachment(com.gallato.clientmodule.data.containers.CompetitorPositionRawContainer.rawKey);
		if ((container != null) && (container.add(data))) {
			hook.gotData(competitor, data);
		}
	}
}

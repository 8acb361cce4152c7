/*
 * Receives snapped position samples for race competitors, looks up the container stored under
 * CompetitorPositionSnappedContainer.snappedKey, and calls the hook only when that container
 * exists and its add returns true, so a competitor that was not attached before data arrived is
 * skipped and the container decides which samples reach the hook.
 */
package com.gallato.clientmodule.data.containers;

import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.data.CompetitorPositionSnappedData;
import com.gallato.clientmodule.data.ICallbackData;
import com.gallato.clientmodule.data.TimeObject;
import com.gallato.clientmodule.details.Attachments;

final class SnappedHookCallback
implements
ICallbackData
{
	private IDataHook hook;
	
	SnappedHookCallback(IDataHook hook) {
		this.hook = hook;
	}

	public final
	void gotData(
		Attachments	attachments,
		TimeObject	timeObject,
		boolean		parsed
	) {
		RaceCompetitor competitor							= (RaceCompetitor)attachments;
		CompetitorPositionSnappedData			data		= (CompetitorPositionSnappedData)timeObject;
		
	    @SuppressWarnings("unchecked")
	    ITimeObjectContainer<CompetitorPositionSnappedData> container = (com.gallato.clientmodule.data.containers.ITimeObjectContainer<CompetitorPositionSnappedData>)competitor.getAttachment(com.gallato.clientmodule.data.containers.CompetitorPositionSnappedContainer.snappedKey);
		if ((container != null) && (container.add(data))) {
			hook.gotData(competitor, data);
		}
	}
}

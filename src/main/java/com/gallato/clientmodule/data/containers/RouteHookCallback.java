/*
 * Receives route data for a race, stores it through RouteContainer.set, and calls the hook only
 * when set reports the record was the first or strictly newer than the stored one.
 */
package com.gallato.clientmodule.data.containers;

import com.gallato.clientmodule.Route;
import com.gallato.clientmodule.data.ICallbackData;
import com.gallato.clientmodule.data.RouteData;
import com.gallato.clientmodule.data.TimeObject;
import com.gallato.clientmodule.details.Attachments;

final class RouteHookCallback
implements
ICallbackData
{
	private IDataHook hook;
	
	RouteHookCallback(IDataHook hook) {
		this.hook = hook;
	}

	public final
	void gotData(
		Attachments	attachments,
		TimeObject	timeObject,
		boolean		parsed
	) {
		Route route										= (Route)attachments;
		RouteData									data		= (RouteData)timeObject;
		
		if (RouteContainer.set(route, data)) {
			hook.gotData(route, data);
		}
	}
}

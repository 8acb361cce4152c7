/*
 * Keeps only the newest RouteData on each route under a static key created by the first set.
 * RouteHookCallback calls set for each incoming record and calls the hook only when it returns
 * true; get returns null before any set.
 */
package com.gallato.clientmodule.data.containers;

import com.cydanex.client.io.TypeController;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.Route;
import com.gallato.clientmodule.data.RouteData;
import com.gallato.clientmodule.details.AttKey;

public class RouteContainer {
	
	private static AttKey routeKey = null;
	
	public static
	RouteData get(
		Route route
	) {
		if (routeKey == null) {
			return null;
		}
		else {
			return (RouteData) route.getAttachment(routeKey);
		}
	}

	public static
	boolean set(
		Route route,
		RouteData routeData
	) {
		if (routeKey == null) {
			routeKey = Route.newAttKey();
		}
		
		RouteData oldData = (RouteData)route.getAttachment(routeKey);
		// A record with a timestamp equal to or older than the stored one is refused: stored 300,
		// incoming 300 returns false.
		if ((oldData != null) && (routeData.getTimestamp() <= oldData.getTimestamp()))
			return false;
		else
			route.setAttachment(routeKey, routeData);
			return true;
	}

	public static TypeController
	subscribe(
		Race race,
		IDataHook<Route,RouteData> hook
	) {
		TypeController controller = RouteData.subscribe(race, new RouteHookCallback(hook));
		return controller;
	}
}

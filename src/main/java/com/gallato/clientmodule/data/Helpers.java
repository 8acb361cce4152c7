/*
 * Resolves identifiers from decoded stream records into model objects of an event. Whenever a
 * lookup fails, it logs a warning and returns null, so callers only need a null check.
 */
package com.gallato.clientmodule.data;

import com.cydanex.autolog.Logger;
import com.gallato.clientmodule.Competitor;
import com.gallato.clientmodule.ControlPoint;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.Route;

import java.util.UUID;

public class Helpers {
	protected static RaceCompetitor lookupRaceCompetitor(Event event, Race race, UUID competitorUuid, Logger logger) {
		Competitor competitor = event.getCompetitorById(competitorUuid);
		if (competitor != null) {
			RaceCompetitor raceCompetitor = null;
			// A competitor known to the event may still be absent from this race; null is then
			// returned after the warning.
			if ((raceCompetitor = race.getRaceCompetitor(competitor)) == null) {
				logger.warn("No race competitor for " + competitor);
			}
			return raceCompetitor;
		} else {
			logger.warn("No competitor with UUID " + competitorUuid);
		}
		return null;
	}

	/**
	 * Returns the event's control point or null; each caller decides whether a null result is
	 * acceptable.
	 */
	protected static ControlPoint lookupControlPoint(Event event, UUID controlPointUuid, Logger logger) {
		ControlPoint controlPoint = event.getControlPointById(controlPointUuid);
		if (controlPoint == null) {
			logger.warn("No control point with UUID " + controlPointUuid);
		}
		return controlPoint;
	}

	protected static Route lookupRoute(Event event, UUID routeUuid, Logger logger) {
		Route route = event.getRouteById(routeUuid);
		if (route == null) {
			logger.warn("No route with UUID " + routeUuid);
		}
		return route;
	}
}

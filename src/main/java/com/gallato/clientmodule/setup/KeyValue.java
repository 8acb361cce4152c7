/*
 * Builds an Event from flat key/value client parameters: the event, an optional race, then
 * numbered groups of competitor classes, control points, routes and competitors. The groups are
 * read in this order because later groups look up earlier ones by UUID, so routes resolve control
 * points and competitors resolve classes and routes. Absent values become null, false or NaN
 * rather than failing.
 */
package com.gallato.clientmodule.setup;

import com.cydanex.client.data.ClientParameters;
import com.gallato.clientmodule.Competitor;
import com.gallato.clientmodule.ControlPoint;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.Route;
import com.gallato.clientmodule.data.RouteData;
import com.gallato.clientmodule.data.containers.RouteContainer;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class KeyValue {

    private static String getStringParam(ClientParameters params, String key) {
        return params.isParameter(key) ? params.getParameter(key) : null;
    }

    private static UUID getUuidParam(ClientParameters params, String key) {
        return params.isParameter(key) ? params.getParameterUUID(key) : null;
    }

    /**
     * NaN, not zero, marks a missing value, so absent coordinates stay distinct from 0.0.
     */
    private static double getDoubleParam(ClientParameters params, String key) {
        return params.isParameter(key) ? params.getParameterDouble(key) : Double.NaN;
    }

	public static Event setup(URL url) {
		ClientParameters params = new ClientParameters(url);
		params.SetupDefaultParameters(url);
		return setup(params);
	}

	public static Event setup(ClientParameters params) {

		// Obtain the event UUID.

		UUID eventUUID = getUuidParam(params, "EventID");
		// Without an EventID nothing is built, and callers get null.
		if (eventUUID == null)
			return null;

		// Create the event.

		Event event = new Event(eventUUID, getStringParam(params, "EventName"));

		// Add the race if present.

		Race race = null;
		UUID raceUUID = getUuidParam(params, "RaceID");
		if (raceUUID != null)
			race = event.addRace(raceUUID, getStringParam(params, "RaceName"));

		// Add all competitor classes.

		for (int i=1;;++i) {
			String classKey = "Class" + i;
			UUID classUUID = getUuidParam(params, classKey + "UUID");
			if (classUUID != null) {
	    		event.addCompetitorClass(classUUID, getStringParam(params, classKey + "Name"));
			} else if (i > 100)
				break;
		}

		// Add all control points.

		for (int i=1;;++i) {
			String cpKey = "ControlPoint" + i;
			UUID controlUUID = getUuidParam(params, cpKey + "UUID");
			if (controlUUID != null) {
	    		// Missing coordinates are passed as NaN, and a missing HasTwoPoints flag as false.
	    		event.addControlPoint(
	    				controlUUID,
	    				getStringParam(params, cpKey + "Name"),
	    				(params.isParameter(cpKey + "HasTwoPoints") ? params.getParameterBoolean(cpKey + "HasTwoPoints") : false),
	    				getDoubleParam(params, cpKey + "Mark1Lat"),
	    				getDoubleParam(params, cpKey + "Mark2Lat"),
	    				getDoubleParam(params, cpKey + "Mark1Lon"),
	    				getDoubleParam(params, cpKey + "Mark2Lon")
	    		);
			} else if (i > 100)
				break;
		}

		// Add all routes.

		for (int i=1;;++i) {
			String routeKey = "Route" + i;
			UUID routeUUID = getUuidParam(params, routeKey + "UUID");
			if (routeUUID != null) {

				// Add the route.

				Route route = event.addRoute(routeUUID, getStringParam(params, routeKey + "Description"));

				// Collect the control points in the route.

				String cpKey = routeKey + "ControlPoint";
				List<ControlPoint> cps = new LinkedList<ControlPoint>();
				// Same numbering scheme within each route, e.g. Route2ControlPoint1UUID, then
				// Route2ControlPoint2UUID.
				for (int j=1;;++j) {
					UUID controlUUID = getUuidParam(params, cpKey + j + "UUID");
					if (controlUUID != null) {
						ControlPoint cp;
			    		if ((cp = event.getControlPointById(controlUUID)) != null)
			    			cps.add(cp);
			    		else {
			    			// One unknown control point UUID discards the whole list, so the route
			    			// gets no control point data rather than a partial course.
			    			cps.clear();
			    			break;
			    		}
					} else if (j > 100) {
						break;
					}
				}

				// Store the control points in the route.

				if (!cps.isEmpty())
					RouteContainer.set(route, new RouteData(cps, 0L));

			} else if (i > 100)
				break;
		}

		// Add all competitors.

		for (int i=1;;++i) {
			// Competitors use a larger scan limit: this loop ends at the first missing index above
			// 500.
			String compKey = "Comp" + i;
			UUID compUUID = getUuidParam(params, compKey + "UUID");
			if (compUUID != null) {

				// Add the competitor.

				UUID classUUID = getUuidParam(params, compKey + "ClassUUID");
				// An absent ClassUUID passes a null class.
				Competitor comp = event.addCompetitor(
						compUUID,
						getStringParam(params, compKey + "Name"),
						getStringParam(params, compKey + "NameShort"),
						getStringParam(params, compKey + "Nationality"),
						(classUUID != null ? event.getCompetitorClassById(classUUID) : null)
				);

				// Assign the competitor its default route.

				UUID routeUUID = getUuidParam(params, compKey + "RouteUUID");
				// A route is assigned only when a race was configured and both the route and the
				// competitor's race entry are found; otherwise the assignment is silently skipped.
				if (race != null && routeUUID != null) {
					Route route = event.getRouteById(routeUUID);
					RaceCompetitor raceComp = race.getRaceCompetitor(comp);
					if (route != null && raceComp != null)
						raceComp.setRoute(route);
				}

			} else if (i > 500)
				break;
		}

		return event;
	}

}

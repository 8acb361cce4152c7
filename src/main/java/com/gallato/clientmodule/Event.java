/*
 * Root of the client model, owning races, competitors, classes, control points and routes in maps
 * keyed by UUID. Each add method builds an object, stores it under its id and returns it, and the
 * getters read by id or as read-only views. Races and competitors are kept in step both ways.
 * addCompetitor hands the new competitor to every existing race, and a new Race picks up the
 * present competitors in its constructor, so each race gets a RaceCompetitor per competitor
 * whichever is added first.
 */
package com.gallato.clientmodule;

import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;
import com.gallato.clientmodule.details.IdBaseNamed;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * An event
 */
public class Event extends IdBaseNamed {

	private static final AttachmentKeys attachmentKeys = new AttachmentKeys();

	public static AttKey newAttKey() {
		return attachmentKeys.newKey();
	}
		
	/**
	 * Plain HashMaps with no locking; adding under an id already present replaces the stored
	 * entry.
	 */
	private final Map<UUID, Race> races = new HashMap<UUID, Race>();
	private final Map<UUID, Competitor> competitors = new HashMap<UUID, Competitor>();
	private final Map<UUID, CompetitorClass> competitorClasses = new HashMap<UUID, CompetitorClass>();
	private final Map<UUID, ControlPoint> controlPoints = new HashMap<UUID, ControlPoint>();
	private final Map<UUID, Route> routes = new HashMap<UUID, Route>();

	public Event(UUID id, String name) {
		super(id, name);
	}
	
	// adds
	public Race addRace(UUID id, String name) {
		// The race is built before it goes into the map, and its constructor reads
		// getCompetitorList to create its RaceCompetitors.
		Race result = new Race(id, name, this);
		races.put(id, result);
		return result;
	}
	public Competitor addCompetitor(UUID id, String name, String shortName, String nationality, CompetitorClass competitorClass) {
		Competitor result = new Competitor(id, name, shortName, nationality, competitorClass);
		competitors.put(id, result);
		// Races created earlier get their RaceCompetitor here, while later races build theirs from
		// the competitor list.
		for (Race race: races.values()) {
			race.addedCompetitor(result);
		}
		return result;
	}
	public CompetitorClass addCompetitorClass(UUID id, String name) {
		CompetitorClass result = new CompetitorClass(id, name);
		competitorClasses.put(id, result);
		return result;
	}
	public ControlPoint addControlPoint(UUID id, String name, boolean hasTwoPoints) {
		ControlPoint result = new ControlPoint(id, name, hasTwoPoints);
		controlPoints.put(id, result);
		return result;
	}
	public ControlPoint addControlPoint(UUID id, String name, boolean hasTwoPoints, double lat1, double lat2, double lon1, double lon2) {
		ControlPoint result = new ControlPoint(id, name, hasTwoPoints, lat1, lat2, lon1, lon2);
		controlPoints.put(id, result);
		return result;
	}
	public Route addRoute(UUID id, String name) {
		Route result = new Route(id, name);
		routes.put(id, result);
		return result;
	}
	
	// list getters
	public Collection<Race> getRaceList() {
		// These views show later adds, and writing through them throws
		// UnsupportedOperationException.
		return Collections.unmodifiableCollection(races.values());
	}
	public Collection<Competitor> getCompetitorList() {
		return Collections.unmodifiableCollection(competitors.values());
	}
	public Collection<CompetitorClass> getCompetitorClassList() {
		return Collections.unmodifiableCollection(competitorClasses.values());
	}
	public Collection<ControlPoint> getControlPointList() {
		return Collections.unmodifiableCollection(controlPoints.values());
	}
	public Collection<Route> getRouteList() {
		return Collections.unmodifiableCollection(routes.values());
	}
	
	// getters by id
	public Race getRaceById(UUID id) {
		// An unknown id returns null.
		return races.get(id);
	}
	public Competitor getCompetitorById(UUID id) {
		return competitors.get(id);
	}
	public CompetitorClass getCompetitorClassById(UUID id) {
		return competitorClasses.get(id);
	}
	public ControlPoint getControlPointById(UUID id) {
		return controlPoints.get(id);
	}
	public Route getRouteById(UUID id) {
		return routes.get(id);
	}

}

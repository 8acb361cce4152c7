package com.gallato.clientmodule.data.containers;

import com.cydanex.client.io.TypeController;
import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.data.CompetitorPositionRawData;
import com.gallato.clientmodule.details.AttKey;

import java.util.Collection;

public class CompetitorPositionRawContainer {

	/**
	 * Read directly by RawHookCallback, so it must be assigned by attach before the feed delivers
	 * samples.
	 */
	static AttKey	rawKey		= null;
	
	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<com.gallato.clientmodule.data.CompetitorPositionRawData>
	>
	C get(
		com.gallato.clientmodule.RaceCompetitor competitor
	) {
		if (rawKey == null) {
			return null;
		}
		else {
			@SuppressWarnings("unchecked")
			C container = (C) competitor.getAttachment(rawKey);
			return container;
		}
	}

	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<com.gallato.clientmodule.data.CompetitorPositionRawData>
	>
	void attach(
		Collection<com.gallato.clientmodule.RaceCompetitor> competitorList,
		com.gallato.clientmodule.data.containers.ITimeObjectContainer.Factory<C> factory
	) {
		if (rawKey == null) {
			rawKey = RaceCompetitor.newAttKey();
		}
		for (com.gallato.clientmodule.RaceCompetitor competitor : competitorList) {
			competitor.setAttachment(rawKey, factory.newContainer());
		}
	}
	
	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<com.gallato.clientmodule.data.CompetitorPositionRawData>
	>
	void attach(
		com.gallato.clientmodule.Race race,
		com.gallato.clientmodule.data.containers.ITimeObjectContainer.Factory<C> factory
	) {
		attach(race.getRaceCompetitorList(), factory);
	}

	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<com.gallato.clientmodule.data.CompetitorPositionRawData>
	>
	TypeController subscribe(
		com.gallato.clientmodule.Race race,
		long startTime,
		long endTime,
		com.gallato.clientmodule.data.containers.IDataHook<com.gallato.clientmodule.RaceCompetitor,com.gallato.clientmodule.data.CompetitorPositionRawData> hook
	) {
		TypeController controller = CompetitorPositionRawData.subscribe(race, new RawHookCallback(hook), startTime, endTime);
		return controller;
	}
}

package com.gallato.clientmodule.data.containers;

import com.cydanex.client.io.TypeController;
import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.data.CompetitorPositionSnappedData;
import com.gallato.clientmodule.details.AttKey;

import java.util.Collection;

public class CompetitorPositionSnappedContainer {

	/**
	 * Package-visible because SnappedHookCallback reads it on every sample; null means no
	 * container has ever been attached.
	 */
	static AttKey snappedKey = null;
	
	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<com.gallato.clientmodule.data.CompetitorPositionSnappedData>
	>
	C get(
		com.gallato.clientmodule.RaceCompetitor competitor
	) {
		if (snappedKey == null) {
			return null;
		}
		else {
			@SuppressWarnings("unchecked")
			C container = (C) competitor.getAttachment(snappedKey);
			return container;
		}
	}
	
	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<com.gallato.clientmodule.data.CompetitorPositionSnappedData>
	>
	void attach(
		Collection<com.gallato.clientmodule.RaceCompetitor> competitorList,
		com.gallato.clientmodule.data.containers.ITimeObjectContainer.Factory<C> factory
	) {
		if (snappedKey == null) {
			snappedKey = RaceCompetitor.newAttKey();
		}
		for (com.gallato.clientmodule.RaceCompetitor competitor : competitorList) {
			competitor.setAttachment(snappedKey, factory.newContainer());
		}
	}
	
	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<com.gallato.clientmodule.data.CompetitorPositionSnappedData>
	>
	void attach(
		com.gallato.clientmodule.Race race,
		com.gallato.clientmodule.data.containers.ITimeObjectContainer.Factory<C> factory
	) {
		attach(race.getRaceCompetitorList(), factory);
	}

	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<com.gallato.clientmodule.data.CompetitorPositionSnappedData>
	>
	TypeController subscribe(
		com.gallato.clientmodule.Race race,
		long startTime,
		long endTime,
		com.gallato.clientmodule.data.containers.IDataHook<com.gallato.clientmodule.RaceCompetitor,com.gallato.clientmodule.data.CompetitorPositionSnappedData> hook
	) {
		TypeController controller = CompetitorPositionSnappedData.subscribe(race, new SnappedHookCallback(hook), startTime, endTime);
		return controller;
	}
	
	
}

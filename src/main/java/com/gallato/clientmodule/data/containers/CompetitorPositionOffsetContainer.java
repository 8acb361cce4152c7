/*
 * Keeps a per-competitor container of offset position samples, stored as an attachment under one
 * static key shared by every competitor. attach creates the key on first use and stores a new
 * container from the caller's factory on each competitor of a list or race. subscribe starts a
 * feed whose OffsetHookCallback reads the same key, adds each sample to that competitor's
 * container and calls the hook only when add returns true. attach therefore has to run before
 * samples arrive, since the callback skips competitors whose lookup yields no container. get
 * returns null until attach has created the key.
 */
package com.gallato.clientmodule.data.containers;

import com.cydanex.client.io.TypeController;
import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.data.CompetitorPositionOffsetData;
import com.gallato.clientmodule.details.AttKey;

import java.util.Collection;

public class CompetitorPositionOffsetContainer {
	
	/**
	 * Package-visible so OffsetHookCallback can find the containers; stays null until the first
	 * attach, and once set it is reused by every later attach.
	 */
	static AttKey	offsetKey		= null;
	
	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<com.gallato.clientmodule.data.CompetitorPositionOffsetData>
	>
	C get(
		com.gallato.clientmodule.RaceCompetitor competitor
	) {
		if (offsetKey == null) {
			return null;
		}
		else {
			@SuppressWarnings("unchecked")
			C container = (C) competitor.getAttachment(offsetKey);
			return container;
		}
	}

	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<com.gallato.clientmodule.data.CompetitorPositionOffsetData>
	>
	void attach(
		Collection<com.gallato.clientmodule.RaceCompetitor> competitorList,
		com.gallato.clientmodule.data.containers.ITimeObjectContainer.Factory<C> factory
	) {
		if (offsetKey == null) {
			offsetKey = RaceCompetitor.newAttKey();
		}
		for (com.gallato.clientmodule.RaceCompetitor competitor : competitorList) {
			competitor.setAttachment(offsetKey, factory.newContainer());
		}
	}
	
	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<com.gallato.clientmodule.data.CompetitorPositionOffsetData>
	>
	void attach(
		com.gallato.clientmodule.Race race,
		com.gallato.clientmodule.data.containers.ITimeObjectContainer.Factory<C> factory
	) {
		attach(race.getRaceCompetitorList(), factory);
	}

	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<com.gallato.clientmodule.data.CompetitorPositionOffsetData>
	>
	TypeController subscribe(
		com.gallato.clientmodule.Race race,
		long startTime,
		long endTime,
		com.gallato.clientmodule.data.containers.IDataHook<com.gallato.clientmodule.RaceCompetitor,com.gallato.clientmodule.data.CompetitorPositionOffsetData> hook
	) {
		TypeController controller = CompetitorPositionOffsetData.subscribe(race, new OffsetHookCallback(hook), startTime, endTime);
		return controller;
	}
}

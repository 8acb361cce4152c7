/*
 * Keeps only the newest mark-passings record per competitor under a lazily created static key.
 * MarkPassingsHookCallback calls set for each incoming record and calls the hook only when set
 * returns true, so the hook sees replacements, never stale data.
 */
package com.gallato.clientmodule.data.containers;

import com.cydanex.client.io.TypeController;
import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.data.MarkPassingsData;
import com.gallato.clientmodule.details.AttKey;

public class MarkPassingsContainer {
	
	private static AttKey	passingsKey		= null;
	
	public static
	MarkPassingsData get(
		com.gallato.clientmodule.RaceCompetitor competitor
	) {
		if (passingsKey == null) {
			return null;
		}
		else {
			return (MarkPassingsData) competitor.getAttachment(passingsKey);
		}
	}

	public static
	boolean set(
		com.gallato.clientmodule.RaceCompetitor competitor,
		MarkPassingsData markPassingsData
	) {
		if (passingsKey == null) {
			passingsKey = RaceCompetitor.newAttKey();
		}
		
		MarkPassingsData oldData = (MarkPassingsData)competitor.getAttachment(passingsKey);
		// Strictly newer wins: with a stored timestamp of 500, an incoming 500 returns false and
		// is dropped, while 501 replaces it and returns true.
		if ((oldData != null) && (markPassingsData.getTimestamp() <= oldData.getTimestamp()))
			return false;
		else
			competitor.setAttachment(passingsKey, markPassingsData);
			return true;
	}

	public static TypeController
	subscribe(
		com.gallato.clientmodule.Race race,
		com.gallato.clientmodule.data.containers.IDataHook<com.gallato.clientmodule.RaceCompetitor,com.gallato.clientmodule.data.MarkPassingsData> hook
	) {
		TypeController controller = MarkPassingsData.subscribe(race, new MarkPassingsHookCallback(hook));
		return controller;
	}
}

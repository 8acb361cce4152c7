/*
 * Attaches a container of position samples to each control point of an event under one static key
 * created by the first attach. The caller's factory decides what kind of container is stored;
 * attach on an event delegates to the list form with the event's control points. subscribe starts
 * a feed for the event whose ControlPointHookCallback adds each sample to the control point's
 * container and calls the hook only when add accepts it. Because the callback skips control points
 * without a container, attach has to run before data arrives. get returns null until the key
 * exists.
 */
package com.gallato.clientmodule.data.containers;

import com.cydanex.client.io.TypeController;
import com.gallato.clientmodule.ControlPoint;
import com.gallato.clientmodule.data.ControlPointPositionData;
import com.gallato.clientmodule.details.AttKey;

import java.util.Collection;

public class ControlPointPositionContainer {

	/**
	 * Shared with ControlPointHookCallback, which uses it to find each control point's container.
	 */
	static AttKey pointKey = null;

	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<com.gallato.clientmodule.data.ControlPointPositionData>
	>
	C get(
		com.gallato.clientmodule.ControlPoint controlPoint
	) {
		if (pointKey == null) {
			return null;
		}
		else {
			@SuppressWarnings("unchecked")
			C container = (C) controlPoint.getAttachment(pointKey);
			return container;
		}
	}

	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<com.gallato.clientmodule.data.ControlPointPositionData>
	>
	void attach(
		Collection<com.gallato.clientmodule.ControlPoint> controlPointList,
		com.gallato.clientmodule.data.containers.ITimeObjectContainer.Factory<C> factory
	) {
		if (pointKey == null) {
			pointKey = ControlPoint.newAttKey();
		}
		for (com.gallato.clientmodule.ControlPoint controlPoint : controlPointList) {
			controlPoint.setAttachment(pointKey, factory.newContainer());
		}
	}
	
	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<com.gallato.clientmodule.data.ControlPointPositionData>
	>
	void attach(
		com.gallato.clientmodule.Event event,
		com.gallato.clientmodule.data.containers.ITimeObjectContainer.Factory<C> factory
	) {
		// Only control points present in the event's list at this moment receive a container.
		attach(event.getControlPointList(), factory);
	}

	public static <
		C extends com.gallato.clientmodule.data.containers.ITimeObjectContainer<com.gallato.clientmodule.data.ControlPointPositionData>
	>
	TypeController subscribe(
		com.gallato.clientmodule.Event event,
		long startTime,
		long endTime,
		com.gallato.clientmodule.data.containers.IDataHook<com.gallato.clientmodule.ControlPoint,com.gallato.clientmodule.data.ControlPointPositionData> hook
	) {
		TypeController controller = ControlPointPositionData.subscribe(event, new ControlPointHookCallback(hook), startTime, endTime);
		return controller;
	}

}

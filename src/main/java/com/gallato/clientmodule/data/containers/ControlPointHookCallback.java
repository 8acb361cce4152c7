/*
 * Receives control-point position samples from the feed started by
 * ControlPointPositionContainer.subscribe, fetches the container stored under that class's
 * pointKey on the control point, and calls the hook only when a container exists and its add
 * returns true, so the hook sees exactly the samples the container accepted.
 */
package com.gallato.clientmodule.data.containers;

import com.gallato.clientmodule.ControlPoint;
import com.gallato.clientmodule.data.ControlPointPositionData;
import com.gallato.clientmodule.data.ICallbackData;
import com.gallato.clientmodule.data.TimeObject;
import com.gallato.clientmodule.details.Attachments;

final class ControlPointHookCallback
implements
ICallbackData
{
	private IDataHook hook;
	
	ControlPointHookCallback(IDataHook hook) {
		this.hook = hook;
	}

	public final
	void gotData(
		Attachments	attachments,
		TimeObject	timeObject,
		boolean		parsed
	) {
		ControlPoint controlPoint							= (ControlPoint)attachments;
		ControlPointPositionData				data		= (ControlPointPositionData)timeObject;
		
	    @SuppressWarnings("unchecked")
	    ITimeObjectContainer<ControlPointPositionData> container = (com.gallato.clientmodule.data.containers.ITimeObjectContainer<ControlPointPositionData>)controlPoint.getAttachment(com.gallato.clientmodule.data.containers.ControlPointPositionContainer.pointKey);
		if ((container != null) && (container.add(data))) {
			hook.gotData(controlPoint, data);
		}
	}
}

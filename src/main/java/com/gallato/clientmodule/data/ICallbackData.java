package com.gallato.clientmodule.data;

import com.gallato.clientmodule.details.Attachments;

/** Callback for data changes.
 * @param <T> class that data is associated with
 * @param <R> type of the data
 */
public interface ICallbackData<T extends Attachments, R extends TimeObject> {
	/**
	 * Notification about a change.
	 * @param obj object whose data changed, such as a race competitor or a control point
	 * @param data new data
	 * @param isLive whether this update came live
	 */
	void gotData(T obj, R data, boolean isLive);
}

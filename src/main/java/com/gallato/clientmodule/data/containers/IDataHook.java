/*
 * Caller-supplied receiver of each data object a container or callback accepts, paired with the
 * object it belongs to.
 */
package com.gallato.clientmodule.data.containers;

import com.gallato.clientmodule.data.TimeObject;
import com.gallato.clientmodule.details.Attachments;

public interface IDataHook<
	A extends Attachments,
	T extends TimeObject
> {

	public void gotData(
		A attachments,
		T data
	);
}

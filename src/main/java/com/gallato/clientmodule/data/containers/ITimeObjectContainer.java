/*
 * Storage for time objects whose add result decides, in the callbacks using it, whether the hook
 * fires; Factory supplies each new container attach stores.
 */
package com.gallato.clientmodule.data.containers;

import com.gallato.clientmodule.data.TimeObject;

public interface ITimeObjectContainer<
	T extends TimeObject
> {
	
	public int size();
	
	public boolean isEmpty();
	
	public boolean add(
		final T timeObject
	);
	
	public interface Factory<
		C extends ITimeObjectContainer<? extends TimeObject>
	> {
		C newContainer();
	}
}

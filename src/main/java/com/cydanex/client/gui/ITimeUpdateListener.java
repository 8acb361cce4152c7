package com.cydanex.client.gui;

// Used by GUI classes that need to adjust displayed data when time changes.  
public interface ITimeUpdateListener 
{
	/**
	 * Called with the index and the new time whenever the displayed time changes.
	 */
	public void timeChanged(int index, long newTime);
}

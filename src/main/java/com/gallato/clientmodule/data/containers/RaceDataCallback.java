/*
 * Adapts race subscription callbacks: each start/stop times update is stored on its race, and the
 * hook is notified only when that store succeeded.
 */
package com.gallato.clientmodule.data.containers;

import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.data.ICallbackData;
import com.gallato.clientmodule.data.StartStopTimesData;
import com.gallato.clientmodule.data.TimeObject;
import com.gallato.clientmodule.details.Attachments;

final class RaceDataCallback implements ICallbackData {

    private IDataHook hook;

    RaceDataCallback(IDataHook hook)
    {
        this.hook = hook;            
    }

    public final void gotData(Attachments obj, TimeObject data, boolean live) {
        // Both casts assume the subscription only ever delivers a Race with StartStopTimesData;
        // anything else throws ClassCastException here.
        Race race = (Race) obj;
        StartStopTimesData times = (StartStopTimesData) data;
        if (StartStopTimesContainer.set(race, times)) {
            hook.gotData(race, times);
        }
    }
        
}

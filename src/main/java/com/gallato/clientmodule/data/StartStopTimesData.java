package com.gallato.clientmodule.data;

import com.cydanex.client.io.ILatestDataReceiver;
import com.cydanex.client.io.LatestDataController;
import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.data.DataStartStopTimes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.TimeUtils;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;

/**
 * Start/stop timings, respective to an event or race (as appropriate).
 * <p>
 * Timings are either 0 (not known yet), or timestamps of start/stop.
 * 
 * @see #subscribeRace(Race, ICallbackData)
 */
public class StartStopTimesData extends TimeObject {

    private static AttachmentKeys attKeys = new AttachmentKeys();

    /**
     * Get a new key for accessing user-defined attachments to {@link StartStopTimesData} instances.
     */
    public static AttKey newAttKey() {
        return attKeys.newKey();
    }
    
    /**
     * A value of 0 means not known yet, and a nonzero value is a timestamp.
     */
    private final long startTime;
    private final long stopTime;
    
    /**
     * Constructor
     * 
     * @param timestamp see {@link TimeObject#TimeObject(long)}
     * @param startTime see {@link #getStartTime()}
     * @param stopTime see {@link #getStopTime()}
     */
    public StartStopTimesData(long timestamp, long startTime, long stopTime) {
        super(timestamp);
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    /**
     * Gets the start time.
     * 
     * @return  Returns the start time; see the class
     *          documentation regarding 0 values for start/stop times.
     */
    public long getStartTime() {
        return startTime;
    }
    /**
     * Gets the stop time.
     * 
     * @return  Returns the stop time; see the class
     *          documentation regarding 0 values for start/stop times.
     */
    public long getStopTime() {
        return stopTime;
    }

    /**
     * Receive the latest event start/stop times as they are posted.
     * 
     * <pre>{@code
        TypeController controllerStartStopTimes = StartStopTimesData.subscribeEvent(event, callbackStartStopTimes);
     * }</pre>
     * 
     * @see #subscribeRace(Race, ICallbackData)
     * 
     * @param event The selected event.
     * @param callback Callback receiving the data.
     * 
     * @return Controller to manage subscription - never null.
     */
    public static TypeController subscribeEvent(final Event event, final ICallbackData<Event,StartStopTimesData> callback) {
        // Event and race start/stop times share type 36. Only the descriptor shape, event ID alone
        // or event plus race ID, separates the two subscriptions.
        return new LatestDataController(new TypeDescriptor(event.getId(),36), new ILatestDataReceiver() {
            @Override
            public final void latestData(DataLatestBytes bytes, boolean upToDate) {

                DataStartStopTimes dataObj = new DataStartStopTimes(bytes);
                
                // The record timestamp, which says when the record was posted, is kept apart from
                // the start and stop times it carries.
                callback.gotData(event, new StartStopTimesData(dataObj.getTimestamp(), dataObj.getStartTime(), dataObj.getStopTime()), upToDate);
            }
        });
    }
    
    /**
     * Receive the latest race-specific start/stop times as they are posted.
     * 
     * <pre>{@code
        TypeController controllerStartStopTimes = StartStopTimesData.subscribeRace(race, callbackStartStopTimes);
     * }</pre>
     * 
     * @see #subscribeEvent(Event, ICallbackData)
     * 
     * @param race The selected race.
     *
     * @param callback Callback receiving the data.
     * 
     * @return Controller to manage subscription - never null.
     */
    public static TypeController subscribeRace(final Race race, final ICallbackData<Race,StartStopTimesData> callback) {
        return new LatestDataController(new TypeDescriptor(race.getEvent().getId(),race.getId(), 36), new ILatestDataReceiver() {
            @Override
            public final void latestData(DataLatestBytes bytes, boolean upToDate) {

                DataStartStopTimes dataObj = new DataStartStopTimes(bytes);
                
                // The upToDate flag passes through unchanged from the latest data controller.
                callback.gotData(race, new StartStopTimesData(dataObj.getTimestamp(), dataObj.getStartTime(), dataObj.getStopTime()), upToDate);
            }
        });
    }
    
    private static String formatTime(long time) {
        // Zero is the marker for an unknown time, so it prints as "?" rather than as a formatted
        // date.
        if (time == 0) {
            return "?";
        } else {
            return TimeUtils.formatDate(time);
        }
    }
    
    @Override
    public String toString() {
        return "timestamp " + super.toString() + ", start " + formatTime(startTime) + ", stop " + formatTime(stopTime);
    }
    
    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            if (o instanceof StartStopTimesData) {
                StartStopTimesData that = (StartStopTimesData)o;
                // Both times must match exactly. A change from 0 to a real time makes two records
                // unequal even when the timestamps match.
                if (this.startTime == that.startTime && this.stopTime == that.stopTime) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses only the timestamp, which stays consistent because equal objects share a
        // timestamp.
        return super.hashCode();
    }    

}

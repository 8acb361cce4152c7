/*
 * Keeps the program's current time in one of three modes and pushes it to registered listeners. A
 * Swing Timer, started by init, calls actionPerformed every updateIntervalMillis. While a replay
 * runs, each tick advances either clock time or race time by the interval times replaySpeedup, and
 * weather time advances separately while its own flag is set. Each tick ends in
 * notifyOnTimeUpdate, which picks the value for the current mode and hands it to every time-update
 * listener, throttling those registered with a delay. Mode changes also notify the mode listeners,
 * and readParams loads event bounds, delays and rates from prefixed client parameters.
 */
package com.cydanex.client.gui;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.utils.TimeUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.Timer;

/**
 * Timer conventions and purposes.
 * 
 * The update-time is the time in milliseconds which seems to pass between
 * two calls to notifyOnTimeUpdate. This is determined by the timer, which 
 * runs at the specified UpdatesPerSecond rate. 
 * In case of a running replay, this update-time needs to be multiplied
 * by the replaySpeedup factor.
 * 
 * All times are expressed in millis since 1970 UTC.
 * Durations are expressed in milliseconds.
 * 
 * 
 * LIVE Time convention
 * 
 * Live time is the calibrated current UTC time minus the live delay offset.
 * 
 * 
 * REPLAY TIME Convention
 * 
 * RaceDuration is the duration of the RaceTracking stream.
 * Replay race times start at 0 and go to RaceDuration.
 * 
 * Replay clock times run from EventStartTime to EventEndTime.
 * 
 * Weather time runs separately, scaled by the weather speed-up.
 */
public class MTTimer implements ActionListener, Runnable {
	private static final Logger log = Logger.getLogger(MTTimer.class);
	
	/**
	 * Mode codes stored in timerMode and passed to listeners with each time value; any other code
	 * given to setTimerMode makes notifyOnTimeUpdate send a time of 0.
	 */
	public static final int TIMER_LIVE=1;
	public static final int TIMER_REPLAY_CLOCKTIME=2;
	public static final int TIMER_REPLAY_RACETIME=3;
	
	/**
	 * Starts in live mode; replayUsesClockTime decides which replay mode setTimerModeReplay picks
	 * and which counter actionPerformed advances.
	 */
	private int timerMode=TIMER_LIVE;
	private boolean replayUsesClockTime=true;
	
	private long raceStartTime;
	private long raceEndTime;
	/**
	 * Bounds for clock-time replay: once a tick moves clockTime outside this range it goes back to
	 * eventStartTime and the replay stops.
	 */
	private long eventStartTime;
	private long eventEndTime;
	/**
	 * Upper bound for race-time replay in milliseconds; readParams fills it from a value in
	 * minutes.
	 */
	private long raceDuration;
	
	private long clockTime; // Current clock-time
	private long raceTime; // Current race-time
	
	private long timeZone=0;
	/**
	 * Subtracted from the calibrated UTC time to give the live-mode time.
	 */
	private long liveDelayOffset=0;
	/**
	 * Difference between a reference time and the local system clock, set by calibrateTimer and
	 * added by currentTimeMillisUTC.
	 */
	private long utcOffset=0;
	
	/**
	 * False only after setEventStartTime received 0; the fast-forward to event start is then
	 * skipped.
	 */
	private boolean hasEventStart=true;
	
	/**
	 * Changed only through SetUpdatesPerSecond, which also updates the Swing Timer delay so the
	 * two stay in step.
	 */
	private long updateIntervalMillis=125; // 8x per sec
	/**
	 * With the defaults each replay tick adds 125 * 5 = 625 ms, so a replay runs five times faster
	 * than real time.
	 */
	private int replaySpeedup=5;
	
	private long lastNotifiedTime = -1;
	
	private long weatherTime=0;
	private boolean weatherRunning;
	/**
	 * At the default interval each tick adds 125 * 14400 = 1,800,000 ms of weather time.
	 */
	private int weatherSpeedup=14400; // 4h/1000ms
	
	private boolean replayRunning=false;
	
	private javax.swing.Timer timer;
	private LinkedList<TimerModeListener> timerModeListeners;
	
	private LinkedList<ITimeUpdateListener> timeUpdateListeners= new LinkedList<ITimeUpdateListener>();
	/**
	 * Minimum milliseconds between notifications for each listener registered with a delay;
	 * listeners not in this map are called on every pass.
	 */
	private HashMap<ITimeUpdateListener, Long> listenerDelays;
	/**
	 * System time of each delayed listener's most recent call, compared against its delay.
	 */
	private HashMap<ITimeUpdateListener, Long> listenerLastNotified;
	
	
	public MTTimer(){

		// Initialize to system time..
		clockTime=TimeUtils.getUTCTime();
		raceTime=0;
		
		// Ready to rock ..
		timer = new javax.swing.Timer((int) updateIntervalMillis, this);
		
		timerModeListeners = new LinkedList<TimerModeListener>();
		
		listenerDelays = new HashMap<ITimeUpdateListener, Long>();
		listenerLastNotified = new HashMap<ITimeUpdateListener, Long>();
	}
	
	public void weatherStartTimer(){
		weatherRunning = 	true;
	}
	
	public void weatherStopTimer(){
		weatherRunning=false;
	}
	
	
	public boolean isWeatherTimerRunning(){
		return weatherRunning;
	}
	
	public void weatherResetTimer(){
		weatherTime=0;
	}
	

	public void setWeatherTime(long time){
		weatherTime=time; 
	}

	
	public void init(){
		
		timer.start();
		
	}
	
	public void SetUpdatesPerSecond(double updatesPerSecond){
		// For example 8 updates per second gives 1000 / 8 = 125 ms; the long cast truncates, so 3
		// per second gives 333 ms.
		updateIntervalMillis = (long) (1000.0/updatesPerSecond);
		timer.setDelay((int) updateIntervalMillis);
	}
	
	public double GetUpdatesPerSecond(){
		// Works from the truncated interval, so a rate of 3 set earlier reads back as 1000 / 333,
		// about 3.003.
		return 1000.0/(double) updateIntervalMillis;
	}
	
	/*
	 * Lets the replay continue from the current time.
	 */
	public void startTimer(){
		// clockTime stays the same
		// raceTime stays the same..
		replayRunning=true;
	}

	/**
	 * Pauses the replay only; clock and race times keep their values, so startTimer resumes from
	 * the same point.
	 */
	public void stopTimer(){
		replayRunning=false;
	}
	
	public boolean isReplayTimerRunning(){
		return replayRunning;
	}	
	
	/*
	 * Resets timer to event-start  
	 */
	public void resetTimer(){
		// No listener is notified here; they see the reset on the next tick.
		clockTime=eventStartTime;
		raceTime=0;
	}
	
	public void calibrateTimer(long correctTime){
		// Calculate utcOffset...
		long sysTime = TimeUtils.getUTCTime();
		// For example a correct time of 1,000,500 against a system time of 1,000,000 gives an
		// offset of 500, added to every later read.
		utcOffset=correctTime-sysTime;
		
		if(log.isInfoEnabled())
			log.info("Time calibrated, correct UTC time is: "+TimeUtils.formatDate(currentTimeMillisUTC()));
	}

	/*
	 * Treat the calibration time as offset, but keep LIVE ANd REPLAY times constant convention in UTC
	 */
	public long currentTimeMillisUTC(){
		return TimeUtils.getUTCTime()+utcOffset;
	}
	
	public void setTimerModeReplayClockTime(boolean isClockTime){
		replayUsesClockTime=isClockTime;
		// Switches into replay with the chosen flavour, notifying time listeners and then mode
		// listeners.
		setTimerModeReplay();
	}

	public void setTimerModeLive(){
		timerMode=TIMER_LIVE;
		// Listeners get the new mode's time at once rather than on the next tick.
		notifyOnTimeUpdate(true);
		updateTimeModeListeners();
	}
	
	public void setTimerModeReplay(){
		if(replayUsesClockTime)
			timerMode=TIMER_REPLAY_CLOCKTIME;
		else 
			timerMode=TIMER_REPLAY_RACETIME;
		notifyOnTimeUpdate(true);
		updateTimeModeListeners();
	}
	
	public void setTimerMode(int mode){
		timerMode = mode;
		// Keeps replayUsesClockTime in step with the mode so later ticks advance the matching
		// counter; live mode leaves the flag as it was.
		if(mode==TIMER_REPLAY_CLOCKTIME)
			replayUsesClockTime=true;
		if(mode==TIMER_REPLAY_RACETIME)
			replayUsesClockTime=false;
		notifyOnTimeUpdate(true);
		updateTimeModeListeners();
	}
	
	public int getTimerMode(){
	return timerMode;
	}
	
	public void setEventStartTime(long time){
		// A time of 0 means no event start; clockTime is then left unchanged.
		if(time==0)
			hasEventStart=false;
		else
			hasEventStart=true;
		
		eventStartTime=time;
		
		// This is a way to fast-forward to start..
		if(hasEventStart)
		if(clockTime< eventStartTime){
			clockTime=eventStartTime;
			notifyOnTimeUpdate(false);			
		}
	}
	
	public void setRaceStartTime(long time){
		raceStartTime = time;
	}
	
	public void setRacelEndTime(long time){
		raceEndTime = time;
	}
	
	public long getRaceStartTime(){
		return raceStartTime;
	}
	
	public long getRaceEndTime(){
		return raceEndTime;
	}

	
	
	public long getEventStartTime(){
		return eventStartTime;
	}
	
	public boolean hasEventStartTime(){
		return hasEventStart;
	}
	
	public void setEventEndTime(long time){
		eventEndTime=time;
		
		// This is a way to let clock-time be the master...
		if(clockTime > eventEndTime){
			clockTime=eventEndTime;
			notifyOnTimeUpdate(false);			
		}
		
	}
	public long getEventEndTime(){
		return eventEndTime;
	}
	
	public void setRaceDuration(long duration){
		raceDuration=duration;
	}
	public long getRaceDuration(){
		return raceDuration;
	}
	
	public void setClockTime(long time){
		// Setting either time notifies listeners at once, even while no replay is running.
		clockTime=time;
		notifyOnTimeUpdate(false);
	}
	public long getClockTime(){
		return clockTime;
	}

	public void setRaceTime(long time){
		raceTime=time;
		notifyOnTimeUpdate(false);
	}
	public long getRaceTime(){
		return raceTime;
	}
	
	
	// Time zone offset in Millis
	public void setTimeZone(long time){
		timeZone=time;
	}
	public long getTimeZone(){
		return timeZone;
	}
	
	public void setReplaySpeedup(int speedUp){
		this.replaySpeedup=speedUp;
	}
	
	public int getReplaySpeedup(){
		return replaySpeedup;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		
		
		// Notification happens on every tick even when nothing advances, which keeps live-mode
		// listeners following real time.
		boolean forceNotify=false;
		
		if (replayRunning){

			// Update the clock-time depending on the speed-up
			if(replayUsesClockTime)
				clockTime = clockTime + (updateIntervalMillis * replaySpeedup);
			else
				raceTime = raceTime + (updateIntervalMillis * replaySpeedup);
					
			if(replayUsesClockTime){
				// For example with an end of 10,000, a clockTime of 9,500 plus a 625 ms step gives
				// 10,125, so clockTime returns to the event start and the replay stops.
				if(clockTime<eventStartTime || clockTime>eventEndTime){
					clockTime=eventStartTime;
					replayRunning=false;
				}
			}else{
				// Same wrap-around for race time, bounded by 0 and raceDuration.
				if(raceTime<0 || raceTime>raceDuration){
					raceTime=0;
					replayRunning=false;
				}
			}
			
			forceNotify=true;	
		}
		
		
		if(isWeatherTimerRunning() ){
			weatherTime = weatherTime + (updateIntervalMillis * weatherSpeedup);
			// 432,000,000 ms is 120 hours; at the default step of 1,800,000 ms the limit is passed
			// after 241 ticks, then weather time returns to 0 and stops.
			if(weatherTime> 432000000){
				weatherTime=0;
				weatherRunning=false;
			}
		}
		
		notifyOnTimeUpdate(forceNotify);
		
	}
	
	public long getWeatherTime(){
		return weatherTime;
	}

	@Override
	public void run() {
		System.currentTimeMillis();
		long timeStartMillis=0;
		long lastUpdateMillis=0;
		
		long timeStart;
		long timeInsideUpdate;
		

		while(true){
			timeStart = System.currentTimeMillis();
			
			actionPerformed(null);

			timeInsideUpdate = System.currentTimeMillis();

			try {
				Thread.sleep(updateIntervalMillis- (timeInsideUpdate - timeStart));
				
			} catch (Exception e) {
			}
			
			long now = System.currentTimeMillis();
			
			}

	}
	
	public void notifyOnTimeUpdate(boolean forceNotify){
		long time=0;
		
		// Live time is calibrated UTC minus the live delay; the replay modes send the stored
		// counters.
		switch (timerMode) {
		case MTTimer.TIMER_LIVE:
			time = currentTimeMillisUTC() - getLiveDelayOffset();
			break;
		case MTTimer.TIMER_REPLAY_CLOCKTIME:
			time = clockTime;
			break;
		case MTTimer.TIMER_REPLAY_RACETIME:
			time = raceTime;
			break;
		}
		
		try {
		ListIterator<ITimeUpdateListener> itr = timeUpdateListeners.listIterator();
		
		while(itr.hasNext()){
			try {
				ITimeUpdateListener lsnr = itr.next();
				
				// A delayed listener is always called the first time, later only when strictly
				// more than its delay has passed: with delay 1,000 and a last call at 5,000, a
				// pass at 5,900 skips it and one at 6,001 calls it.
				if(listenerDelays.containsKey(lsnr)){
					if(listenerLastNotified.containsKey(lsnr)){
						// Must wait delay
						if(System.currentTimeMillis()- listenerLastNotified.get(lsnr)>listenerDelays.get(lsnr)){
							lsnr.timeChanged(timerMode,time);
							listenerLastNotified.put(lsnr, new Long(System.currentTimeMillis()));
						}
					}else{
						//first time..
						lsnr.timeChanged(timerMode,time);
						listenerLastNotified.put(lsnr, new Long(System.currentTimeMillis()));
					}
				}else{
					lsnr.timeChanged(timerMode,time);
				}
			}catch(Exception e){
				log.warn("Notify on Time-update failure caught - one item failed, continuing");
				e.printStackTrace();
			}
		}
		
		lastNotifiedTime=time;
		
		}catch (Exception e) {
			
		}
		
	}
	
	public void addTimeUpdateListener(ITimeUpdateListener mc){
		timeUpdateListeners.add(mc);
	}
	
	public void addTimeUpdateListener(ITimeUpdateListener mc, long delayMillis){
		// The delayed listener has no last-notified entry yet, so it is called on the next pass.
		addTimeUpdateListener(mc);
		listenerDelays.put(mc, delayMillis);
	}
	
	
	public void removeTimeUpdateListener(ITimeUpdateListener mc){
		// Removes the first matching entry from the list.
		timeUpdateListeners.remove(mc);
	}
	
	public void readParams(ClientParameters parameterManager, String eventPrefix) {

		log.info("MTTimer reading: "+eventPrefix);
				
		// Hours become milliseconds: a value of 2 gives 7,200,000.
		if(parameterManager.isParameter(eventPrefix+"TimeZone"))
			setTimeZone((long) (parameterManager.getParameterDouble(eventPrefix+"TimeZone")*60*60*1000));

		// RaceTracking keys take precedence over the Event keys for both bounds.
		if(parameterManager.isParameter(eventPrefix+"RaceTrackingStartTime"))
			setEventStartTime(parameterManager.getParameterDateLong(eventPrefix+"RaceTrackingStartTime"));
		else if(parameterManager.isParameter(eventPrefix+"EventStartTime"))
				setEventStartTime(parameterManager.getParameterDateLong(eventPrefix+"EventStartTime"));
			
		if(parameterManager.isParameter(eventPrefix+"RaceTrackingEndTime"))
			setEventEndTime(parameterManager.getParameterDateLong(eventPrefix+"RaceTrackingEndTime"));
		else if(parameterManager.isParameter(eventPrefix+"EventEndTime"))
				setEventEndTime(parameterManager.getParameterDateLong(eventPrefix+"EventEndTime"));


		if(parameterManager.isParameter(eventPrefix+"RaceStartTime"))
			setRaceStartTime(parameterManager.getParameterDateLong(eventPrefix+"RaceStartTime"));
			
			
		if(parameterManager.isParameter(eventPrefix+"RaceEndTime"))
			setRacelEndTime(parameterManager.getParameterDateLong(eventPrefix+"RaceEndTime"));
		
		// Runs after both bounds are set, so the clock starts at the event start whatever these
		// parameters contained.
		setClockTime(getEventStartTime());
		
		if(parameterManager.isParameter(eventPrefix+"RaceDurationMin"))
			setRaceDuration(parameterManager.getParameterLong(eventPrefix+"RaceDurationMin")*60*1000);
		
		if(parameterManager.isParameter(eventPrefix+"LiveDelaySecs"))
			setLiveDelayOffset(parameterManager.getParameterLong(eventPrefix+"LiveDelaySecs")*1000);
		
		if(parameterManager.isParameter(eventPrefix+"FramesPerSecond"))
			SetUpdatesPerSecond(parameterManager.getParameterDouble(eventPrefix+"FramesPerSecond"));
		
		if(parameterManager.isParameter(eventPrefix+"replayspeedup"))
			setReplaySpeedup(parameterManager.getParameterInt(eventPrefix+"replayspeedup"));
		
		
		log.info(" "+getEventStartTime()+" - "+TimeUtils.formatDate(getEventStartTime()));
		log.info(" "+getEventEndTime()+" - "+TimeUtils.formatDate(getEventEndTime()));
		log.info(" "+getRaceDuration()+" - "+getRaceDuration()/60000.0);
		
	}

	
	public long getLiveDelayOffset() {
		return liveDelayOffset;
	}

	public void setLiveDelayOffset(long liveDelayOffset) {
		this.liveDelayOffset = liveDelayOffset;
	}
	
	public void addTimerModeListener(TimerModeListener listener){
		timerModeListeners.add(listener);
	}
	
	public void updateTimeModeListeners(){
		// Mode listeners are called in the order they were added, each with the current mode.
		for(TimerModeListener listener : timerModeListeners){
			listener.timerModeChange(getTimerMode());
		}
	}
	
	/**
	 * Clears only the mode listeners and stops only the Swing Timer; time-update listeners stay
	 * registered.
	 */
	public void clearListenersAndStop() {
		timerModeListeners.clear();
		timer.stop();
	}
}

/*
 * Keeps a set of TypeControllers in step with a live provider and a stored provider, so that a
 * controller added while a mode runs is started in it at once and a removed one is stopped. For
 * stored data each controller gets its own ProgressForwarder, which turns that controller's
 * progress reports into changes to shared running totals that go to one listener. The begin and
 * end calls of all forwarders are merged into a single begin and end for the listener. The
 * collection's own state is guarded by its synchronized methods, and the shared totals by locking
 * the listener. A null provider turns its mode off, and start and stop calls for that mode then do
 * nothing.
 */
package com.cydanex.client.io;

import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Executor;

/** Represents a collection of TypeControllers 
 */
public class TypeControllerCollection {
	private final Collection<TypeController> controllers = new LinkedList<TypeController>();
	/**
	 * Holds entries only while stored data is running; startStored fills it and stopStored clears
	 * it.
	 */
	private final Map<TypeController, ProgressForwarder> forwarders = new HashMap<TypeController, ProgressForwarder>();
	
	private final ILiveDataProvider liveProvider;
	private final IStoredDataProvider storedProvider;
	private final Executor executor;
	private final IStoredDataProgress progressListener;
	
	private boolean liveStarted = false;
	private boolean storedStarted = false;
	
	/**
	 * Number of forwarders between begin and end, shared by all forwarders and changed only under
	 * the listener's lock.
	 */
	private int activeProgressCount = 0;
	/**
	 * Sum over all forwarders of the values each one reported last.
	 */
	private long totalDone = 0;
	private long totalTodo = 0;
	
	// Forwards the progress of one controller to the shared listener as running totals.
	private final class ProgressForwarder implements IStoredDataProgress {
		private long lastDone = 0;
		private long lastTotal = 0;
		
		public final void progress(long done, long todo) {
			if (progressListener == null) return;
			synchronized (progressListener) {
				// Only the change since this forwarder's last report is added: after (3,10) a
				// report of (5,10) adds 2 to totalDone and 0 to totalTodo.
				totalDone += done - lastDone;
				totalTodo += todo - lastTotal;
				lastDone = done;
				lastTotal = todo;
				progressListener.progress(totalDone,totalTodo);
			}
		}
		
		public final void begin() {
			if (progressListener == null) return;
			synchronized (progressListener) {
				// With two controllers loading, the listener sees begin on the first and end only
				// when the second finishes.
				if (activeProgressCount == 0)
					progressListener.begin();
				activeProgressCount++;
			}
		}
		
		public final void end() {
			if (progressListener == null) return;
			synchronized (progressListener) {
				activeProgressCount--;
				if (activeProgressCount == 0)
					progressListener.end();
			}
		}

		public final void error(String msg) {
			if (progressListener == null) return;
			synchronized (progressListener) {
				progressListener.error(msg);
			}
		}
		
		// Takes this controller's share back out of the shared totals.
		private void retract() {
			if (progressListener == null) return;
			synchronized (progressListener) {
				// Subtracts this controller's last contribution so a stopped controller leaves no
				// stale numbers in the totals.
				totalDone -= lastDone;
				totalTodo -= lastTotal;
				lastDone = 0;
				lastTotal = 0;
			}
		}
		
	}
	
	public TypeControllerCollection(ILiveDataProvider liveProvider,IStoredDataProvider storedProvider,Executor executor,IStoredDataProgress progressListener) {
		this.liveProvider = liveProvider;
		this.storedProvider = storedProvider;
		this.executor = executor;
		this.progressListener = progressListener;
	}
	
	public boolean hasLiveData() {
		return liveProvider != null;
	}
	public boolean hasStoredData() {
		return storedProvider != null;
	}
	
	/**
	 * Controllers added while a mode is stopped are started later by the loops in startLive and
	 * startStored.
	 */
	public synchronized void add(TypeController controller) {
		controllers.add(controller);
		if (liveStarted)
			controller.startLive(liveProvider);
		if (storedStarted) {
			ProgressForwarder forwarder = new ProgressForwarder();
			forwarders.put(controller, forwarder);
			controller.startStored(storedProvider,executor,forwarder);
		}
	}
	
	/**
	 * Stops only the modes that are running, then takes the controller's share back out of the
	 * progress totals.
	 */
	public synchronized void remove(TypeController controller) {
		if (liveStarted)
			controller.stopLive();
		if (storedStarted) {
			controller.stopStored();
			ProgressForwarder forwarder = forwarders.remove(controller);
			if (forwarder != null)
				forwarder.retract();
		}
		controllers.remove(controller);
	}
	
	public synchronized void startLive() {
		if (hasLiveData() && !liveStarted) {
			liveStarted = true;
			for (TypeController controller : controllers)
				controller.startLive(liveProvider);
		}
	}
	
	public synchronized void startStored() {
		if (hasStoredData() && !storedStarted) {
			storedStarted  = true;
			for (TypeController controller : controllers) {
				// Each controller gets a fresh forwarder whose last values start at zero, so its
				// first report adds its full values.
				ProgressForwarder forwarder = new ProgressForwarder();
				forwarders.put(controller, forwarder);
				controller.startStored(storedProvider, executor, forwarder);
			}
		}
	}
	
	public synchronized void stopLive() {
		if (hasLiveData() && liveStarted) {
			liveStarted = false;
			for (TypeController controller : controllers)
				controller.stopLive();
		}
	}
	
	public synchronized void stopStored() {
		if (hasStoredData() && storedStarted) {
			storedStarted = false;
			for (TypeController controller : controllers)
				controller.stopStored();
			// Retracting after the controllers are stopped removes every share from the totals
			// before the forwarders are dropped.
			for (ProgressForwarder forwarder : forwarders.values())
				forwarder.retract();
			forwarders.clear();
		}
	}

	
}

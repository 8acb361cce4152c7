package com.cydanex.client.io;

import com.cydanex.dataflow.livedata.provider.IConnectionListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;

import java.util.concurrent.Executor;

public abstract class TypeController implements
        IConnectionListener,
        ILiveDataListener,
        Runnable {
    protected final TypeDescriptor descriptor;
    private ILiveDataProvider liveProvider = null;
    protected IStoredDataProvider storedProvider = null;
    protected Executor executor = null;
    private IStoredDataProgress progressListener = null;
    /**
     * Read by subclasses only while holding the monitor.
     */
    protected boolean storedOn = false;
    /**
     * Count of pending run requests; the executor task runs while it is above zero.
     */
    private int activeCount = 0;
    /**
     * True while an executor task has been scheduled and has not yet returned.
     */
    private boolean taskAlive = false;
    /**
     * Raised on each stopStored, so a pass begun before the stop does not consume later requests.
     */
    private int generation = 0;

    TypeController(TypeDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public synchronized void startLive(ILiveDataProvider liveProvider) {
        if (this.liveProvider != null)
            throw new RuntimeException("Live already running");
        if (liveProvider == null)
            throw new NullPointerException();
        this.liveProvider = liveProvider;
        liveProvider.subscribe(descriptor, this);
        liveProvider.addConnectionListener(this);
    }

    public synchronized void stopLive() {
        if (liveProvider == null)
            throw new RuntimeException("Live not running");
        liveProvider.unsubscribe(descriptor);
        liveProvider.removeConnectionListener(this);
        liveProvider = null;
    }

    // Enables stored data fetching and schedules a first run on the executor.
    public synchronized void startStored(
            IStoredDataProvider storedProvider,
            Executor executor,
            IStoredDataProgress progressListener) {
        if (storedOn)
            return;
        this.storedProvider = storedProvider;
        this.executor = executor;
        this.progressListener = progressListener;
        storedOn = true;
        // Resetting the count makes the request below always send begin.
        activeCount = 0;
        requestRun();
    }

    public synchronized void stopStored() {
        if (!storedOn)
            return;
        if (activeCount > 0)
            progressListener.end();
        activeCount = 0;
        generation += 1;
        storedProvider = null;
        executor = null;
        progressListener = null;
        storedOn = false;
    }

    public void connected() {
    }

    public void disconnected() {
    }

    public void connectError(String message) {
    }

    // Reports the error, then waits 2^min(tick, 6) half-seconds; false if stored was stopped meanwhile.
    final boolean backoffAfterError(int tickIn, String message) {
        synchronized (this) {
            if (!storedOn)
                return false;
            progressListener.error(message);
        }
        // Example: tick 3 waits 8 half-seconds, 4 seconds; tick 6 and above wait 32 seconds.
        final int tick = 1 << Math.min(tickIn, 6);
        try {
            for (int i = tick; i-- != 0; ) {
                Thread.sleep(500);
                // Stopping is checked after each half-second, so a stop ends the wait within about
                // half a second.
                synchronized (this) {
                    if (!storedOn)
                        return false;
                }
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    final void reportProgress(long done, long todo) {
        // Callers must hold the monitor with stored on; the listener is null after stopStored.
        progressListener.progress(done, todo);
    }


    /**
     * Requests made while a run is active only raise the count, so the loop in run repeats instead
     * of starting a second task. Callers must hold the monitor.
     */
    final void requestRun() {
        if (storedOn) {
            activeCount += 1;
            if (activeCount == 1) {
                progressListener.begin();
                if (!taskAlive) {
                    taskAlive = true;
                    executor.execute(this);
                }
            }
        }
    }

    /**
     * Each pass serves at least one request; requests that arrive during a pass cause another
     * pass. end fires when the count reaches zero, or from stopStored when stored is stopped.
     */
    public void run() {
        for (; ; ) {
            final int gen;
            synchronized (this) {
                if (!storedOn) {
                    taskAlive = false;
                    return;
                }
                if (activeCount == 0) {
                    progressListener.end();
                    taskAlive = false;
                    return;
                }
                gen = generation;
            }
            checkStoredData();
            synchronized (this) {
                if (gen == generation)
                    activeCount -= 1;
            }
        }
    }

    /**
     * Subclasses do their stored fetch here; it runs outside the monitor.
     */
    void checkStoredData() {
    }
}

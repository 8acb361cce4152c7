/*
 * A caller starts and stops live and stored delivery, and all controllers are handled through one
 * TypeControllerCollection. Each running mode holds its own keep-running timer on the IO service,
 * and listener.stopped fires when the second of the two timers is cancelled. One EventForwarder
 * serves both as the stored-progress sink and as the live connection listener. It counts begin and
 * end calls and calls back into stopStored when live is off and no stored run is open.
 */
package com.cydanex.client.io;

import com.cydanex.asio.IOService;
import com.cydanex.asio.Timer;
import com.cydanex.dataflow.livedata.provider.IConnectionListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.livedata.provider.ITimeOfServer;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;
import com.cydanex.utils.Asio;

import java.util.concurrent.Executor;

/**
 * Starts and stops live and stored data delivery for a set of type controllers, keeping the IO service
 * running while either is active, and forwards connection and stored-data progress events to a listener.
 * Stored delivery stops by itself once live is off and no stored run is active.
 */

public class DataControllerAsio {
    private final TypeControllerCollection controllers;
    private final IOService ioService;
    /**
     * Despite the name, this object also forwards live connection events.
     */
    private final EventForwarder storedListener;
    private final ILiveDataProvider liveProvider;
    private final Listener listener;
    /**
     * Non-null exactly while live is started; getUtcTime and stopLive use it as the live-running
     * flag.
     */
    private Timer liveTimer;
    private Timer storedTimer;

    public interface Listener {
        void liveDataConnected();

        void liveDataDisconnected();

        void liveDataConnectError(String error);

        void storedDataBegin();

        void storedDataEnd();

        void storedDataProgress(float progress);

        void storedDataError(String error);

        void stopped();
    }

    public interface TimeListener {
        void gotUtcTime(long msecUtc, long clockZeroAdjustment);
    }

    private final class EventForwarder implements IStoredDataProgress, IConnectionListener {
        private boolean liveOn = false;
        private boolean storedOn = false;
        /**
         * Number of begin calls not yet matched by end; disableStored resets it to 0.
         */
        private int storedDepth = 0;

        protected final synchronized void enableLive() {
            liveOn = true;
        }
        protected final synchronized void disableLive() {
            liveOn = false;
            stopStoredIfIdle();
        }
        /**
         * This runs after controllers.startStored in startStored. If live is off and no begin has
         * been counted by then, stored stops at once.
         */
        protected final synchronized void enableStored() {
            storedOn = true;
            stopStoredIfIdle();
        }
        protected final synchronized void disableStored() {
            storedOn = false;
            storedDepth = 0;
        }

        public final synchronized void begin() {
            if (listener != null)
                listener.storedDataBegin();
            storedDepth += 1;
        }
        /**
         * When the last open run ends with live off, stored delivery stops itself.
         */
        public final synchronized void end() {
            storedDepth -= 1;
            if (listener != null)
                listener.storedDataEnd();
            stopStoredIfIdle();
        }
        public final synchronized void progress(long done, long todo) {
            if (listener != null)
                listener.storedDataProgress(1.0f * done / todo);
        }
        private void stopStoredIfIdle() {
            if (!liveOn && storedOn && storedDepth == 0) {
                stopStored();
            }
        }
        public final synchronized void error(String message) {
            if (listener != null)
                listener.storedDataError(message);
        }

        /**
         * No null check is needed here because this forwarder is registered as a connection
         * listener only when listener is non-null.
         */
        public final void connected() {
            listener.liveDataConnected();
        }
        public final void disconnected() {
            listener.liveDataDisconnected();
        }
        public final void connectError(String message) {
            listener.liveDataConnectError(message);
        }

    }

    /**
     * Create controllers manager
     *
     * @param ioService    need reference for timers
     * @param liveProvider dataflow connection
     */
    public DataControllerAsio(
            IOService ioService,
            Executor executor,
            ILiveDataProvider liveProvider,
            IStoredDataProvider storedProvider,
            Listener listener) {
        this.ioService = ioService;
        this.storedListener = new EventForwarder();
        this.liveProvider = liveProvider;
        this.listener = listener;

        this.controllers =
                new TypeControllerCollection(
                        liveProvider,
                        storedProvider,
                        executor,
                        storedListener);

    }

    public boolean hasLiveData() {
        return controllers.hasLiveData();
    }

    public boolean hasStoredData() {
        return controllers.hasStoredData();
    }

    public void add(TypeController controller) {
        controllers.add(controller);
    }

    public void remove(TypeController controller) {
        controllers.remove(controller);
    }

    /**
     * Asks the server only while live is started; otherwise timeListener is never called.
     */
    public synchronized void getUtcTime(final TimeListener timeListener) {
        if (liveTimer != null) {
            liveProvider.getTimeOfServer(new ITimeOfServer() {
                @Override
                public void gotTimeOfServer(long serverTime, long clockZeroAdjustment) {
                    timeListener.gotUtcTime(serverTime, clockZeroAdjustment);
                }
            });
        }
    }

    /**
     * Returns false and changes nothing when the collection has no live data. On success the timer
     * is taken first, then controllers subscribe, then connection events are forwarded and live is
     * marked on.
     */
    public synchronized boolean startLive() {
        if (hasLiveData()) {
            liveTimer = Asio.keepRunning(ioService);
            controllers.startLive();
            if (liveProvider != null && listener != null) {
                liveProvider.addConnectionListener(storedListener);
            }
            storedListener.enableLive();
            return true;
        }
        return false;

    }

    public synchronized boolean stopLive() {
        if (liveTimer != null) {
            controllers.stopLive();
            if (liveProvider != null && listener != null) {
                liveProvider.removeConnectionListener(storedListener);
            }
            Asio.cancelTimer(ioService, liveTimer);
            // disableLive may call stopStored on this same thread, which is allowed because the
            // lock is reentrant. liveTimer is still set at that point, so stopStored skips
            // stopped(). The check below then sees storedTimer null and fires it once.
            storedListener.disableLive();
            liveTimer = null;
            if (storedTimer == null && listener != null)
                listener.stopped();
            return true;
        }
        return false;
    }

    /**
     * Returns false when no controller has stored data.
     */
    public synchronized boolean startStored() {
        if (hasStoredData()) {
            storedTimer = Asio.keepRunning(ioService);
            controllers.startStored();
            storedListener.enableStored();
            return true;
        }
        return false;
    }

    public synchronized boolean stopStored() {
        if (storedTimer != null) {
            // Cleared first, as a run that stopping ends may call back into this method.
            final Timer timer = storedTimer;
            storedTimer = null;
            controllers.stopStored();
            Asio.cancelTimer(ioService, timer);
            // Resets the begin/end depth so a later startStored counts from zero.
            storedListener.disableStored();
            if (liveTimer == null && listener != null)
                listener.stopped();
            return true;
        }
        return false;
    }
}

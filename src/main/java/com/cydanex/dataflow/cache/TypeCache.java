/*
 * Base class for per-descriptor caches, and also the listener registered with the live provider
 * for its descriptor. Each live record goes to at most one downstream listener and, when
 * cacheLiveData is set, to the subclass through liveDataToCache. The class tracks the time of the
 * last activity so the storage sweep can drop caches that have no listener and have been idle past
 * the timeout. The online flag follows live connect and disconnect calls.
 */
package com.cydanex.dataflow.cache;

import com.cydanex.dataflow.data.DataTypes;
import com.cydanex.dataflow.livedata.provider.ILiveDataListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.Duration;
import com.cydanex.utils.StringUtils;

public abstract class TypeCache implements ILiveDataListener {
    /**
     * Ten minutes, that is 600000 ms.
     */
    private static final long inactivityTimeoutMillis = new Duration(10L, Duration.Unit.MINUTES).inMillis();

    private final TypeDescriptor     dataDescriptor;
    private final ILiveDataProvider liveProvider;
    private final boolean              cacheLiveData;
    private ILiveDataListener        listener = null;
    private long                     lastActivity;
    protected boolean online = false;

    public TypeCache(TypeDescriptor dataDescriptor, ILiveDataProvider liveProvider, boolean cacheLiveData) {
        this.dataDescriptor = dataDescriptor;
        this.liveProvider   = liveProvider;
        this.cacheLiveData  = cacheLiveData;
        markDataActivity();
    }

    public TypeDescriptor getDataDescriptor() {
        return dataDescriptor;
    }

    protected final synchronized void markDataActivity() {
        lastActivity = System.currentTimeMillis();
    }

    public abstract void liveDataToCache(byte[] dataBytes);

    @Override
    public void liveData(byte[] dataBytes) {
        // Forwarding runs under the lock so a concurrent unsubscribe cannot clear the listener
        // mid-call; caching the record runs outside the lock.
        synchronized(this) {
            if (listener != null)
                listener.liveData(dataBytes);
        }

        if (cacheLiveData)
            liveDataToCache(dataBytes);
    }

    /**
     * Allows only one listener: it returns false and does nothing when a listener is already
     * attached.
     */
    public synchronized boolean liveSubscribe(ILiveDataListener listener) {
        if (this.listener != null)
            return false;

        liveProvider.subscribe(dataDescriptor, this);
        this.listener = listener;

        return true;
    }

    public synchronized boolean liveUnsubscribe() {
        if (listener == null)
            return false;

        // Resets the idle clock, so the cache survives the full timeout after its last listener
        // leaves.
        markDataActivity();

        liveProvider.unsubscribe(dataDescriptor);
        listener = null;

        return true;
    }

    public synchronized void liveConnected() {
        online = true;
    }

    public synchronized void liveDisconnected() {
        online = false;
    }

    public synchronized boolean isActive() {
        // Example: a cache unsubscribed at time t stays active until t + 600000 ms unless a
        // listener attaches again.
        return listener != null || System.currentTimeMillis() < lastActivity + inactivityTimeoutMillis;
    }

    /**
     * Does nothing here; the storage calls it just before dropping the cache from its map.
     */
    public void cleanup() {
    }

    protected static String toPlusMinus(boolean b) {
        return b ? "+" : "-";
    }

    @Override
    public synchronized String toString() {
        // Pads the type name to 26 characters, then adds flags such as "online+ live-listen-".
        return   StringUtils.rightPad(DataTypes.dataTypeToString(dataDescriptor.getType()), 26)
               + " online" + toPlusMinus(online) + " live-listen" + toPlusMinus(listener != null);
    }
}

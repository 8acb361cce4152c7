/*
 * Keeps one in-memory cache per data descriptor and answers stored-data queries from those caches.
 * The inform methods create caches on demand and fill them. The query methods only look up caches
 * that already exist, count each request that finds one, and log misses. Live connect and
 * disconnect events reach every existing cache, and the isLive flag makes new caches start in the
 * current state. A timer sweep runs every five seconds and drops caches that report themselves
 * inactive. All access to the map and the flag goes through this object's monitor.
 */
package com.cydanex.dataflow.cache;

import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IOError;
import com.cydanex.asio.IOService;
import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.DataTypes;
import com.cydanex.dataflow.data.EventRace;
import com.cydanex.dataflow.livedata.provider.ILiveDataListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;
import com.cydanex.dataflow.storeddata.LatestDataResult;
import com.cydanex.dataflow.storeddata.SequenceDataResult;
import com.cydanex.dataflow.storeddata.SequenceNumberResult;
import com.cydanex.dataflow.storeddata.StoredDataResult;
import com.cydanex.utils.Asio;
import com.cydanex.utils.Duration;
import com.cydanex.utils.IntIntervals;
import com.cydanex.utils.TimeUtils;
import com.cydanex.utils.seqtimedatatable.btreememdisk.NodeManager;
import com.cydanex.utils.seqtimedatatable.btreememdisk.SeqTimeDataTableBTreeMemDisk;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StoredDataProviderStorage implements IStoredDataProvider {
    private static final Logger logger           = Logger.getLogger(StoredDataProviderStorage.class);
    /**
     * Pause between two cleanup sweeps; each sweep schedules the next one after this delay.
     */
    private static final Duration cleanupInterval = new Duration(5L, Duration.Unit.SECONDS);

    private final IOService      ioService;
    private final ILiveDataProvider liveProvider;
    private final ICacheFeatures      features;
    /**
     * Guarded by this object's monitor: every read and write happens in a synchronized method or
     * block.
     */
    private final Map<TypeDescriptor, TypeCache> caches = new HashMap<TypeDescriptor, TypeCache>();
    /**
     * Shared by the table of every SequenceTypeCache created below, so the node and size limits
     * apply to all sequence caches together.
     */
    private final NodeManager         nodeManager;
    /**
     * Atomic because the query methods that increment it are not synchronized; only queries that
     * found a cache are counted.
     */
    private final AtomicInteger requestCount = new AtomicInteger();

    /**
     * Read under the lock in getOrCreateCache so a new cache starts with the same live state as
     * the existing ones.
     */
    private boolean isLive            = false;
    /**
     * Runs a sweep only when the timer finished with an OK status; on any other status nothing
     * re-arms the timer, so sweeping stops.
     */
    private final IHandleTimeout cleanupTimeout = new IHandleTimeout() {
        @Override
        public final void handle_timeout(IOError error) {
            if (error.isOK())
                cleanup();
        }
    };

    public StoredDataProviderStorage(
        IOService ioService,
        ILiveDataProvider liveProvider,
        ICacheFeatures features,
        File dir,
        int max_nodes,
        int max_node_size
    ) {
        this.ioService        = ioService;
        this.liveProvider     = liveProvider;
        this.features         = features;
        nodeManager           = new NodeManager(dir, max_nodes, max_node_size);

        // Starts the sweep cycle: the first pass finds an empty map and schedules the next pass.
        cleanup();
    }

    private void cleanup() {
        synchronized(this) {
            // Removal goes through the iterator because removing from the HashMap directly while
            // iterating would throw ConcurrentModificationException.
            for(Iterator<Map.Entry<TypeDescriptor, TypeCache>> it = caches.entrySet().iterator();
                it.hasNext();
            ) {
                final TypeCache cache = (TypeCache)it.next().getValue();
                // A cache is inactive when it has no live listener and its last activity is older
                // than the inactivity timeout in TypeCache; its cleanup hook runs before it leaves
                // the map.
                if (cache.isActive() == false) {
                    cache.cleanup();
                    it.remove();
                }
            }
        }

        // Scheduled outside the lock, so the timer call does not hold the monitor.
        Asio.waitFromNowOnce(ioService, cleanupInterval, cleanupTimeout);
    }

    public String getStatusString() {
        synchronized(this) {
            // Works on a sorted copy of the keys so the report order is stable; a header line is
            // written each time the EventRace differs from that of the previous descriptor in
            // sorted order.
            final List<TypeDescriptor> sorted = new ArrayList<TypeDescriptor>(caches.keySet());
            Collections.sort(sorted);

            String result = "\n| " + nodeManager.statusString();
            EventRace current = null;
            for(TypeDescriptor desc : sorted) {
                final EventRace er = desc.getEventRace();
                if (er.equals(current) == false) {
                    current = er;
                    // The header says "Race" when the descriptor has a race and "Event" otherwise.
                    result += (desc.hasRace() ? "\n| Race " : "\n| Event ") + current;
                }
                result += "\n|   " + caches.get(desc);
            }
            return result;
        }
    }

    /**
     * The type flag picks the subclass, tested in the order sequence-time, latest, online, and the
     * first match wins. Each sequence cache gets its own table on the shared node manager. The
     * sequence and latest caches also get the live-to-cache and stored-to-cache feature flags. A
     * flag matching none of the three is logged in hex and nothing is stored, so every later call
     * with create set logs it again.
     */
    private synchronized TypeCache getOrCreateCache(TypeDescriptor dataDescriptor, boolean create) {
        TypeCache cache = caches.get(dataDescriptor);
        if (cache == null && create) {
            cache =
                  DataTypes.isSequenceTimeType(dataDescriptor.getType())
                    ? new SequenceTypeCache(dataDescriptor, liveProvider,
                                            new SeqTimeDataTableBTreeMemDisk(nodeManager),
                                            features.liveToCacheForType(dataDescriptor),
                                            features.storedToCacheForType(dataDescriptor))
                : DataTypes.isLatestType(dataDescriptor.getType())
                    ? new LatestTypeCache(dataDescriptor, liveProvider,
                                          features.liveToCacheForType(dataDescriptor),
                                          features.storedToCacheForType(dataDescriptor))
                : DataTypes.isOnlineType(dataDescriptor.getType())
                    ? new OnlineTypeCache(dataDescriptor, liveProvider)
                : null;

            if (cache == null)
                logger.error("Unknown data type flag: " + Integer.toHexString(dataDescriptor.getType()));
            else {
                // Done under the lock before the cache is published, so a concurrent liveConnected
                // or liveDisconnected cannot leave the new cache in the wrong state.
                if (isLive)
                    cache.liveConnected();

                caches.put(dataDescriptor, cache);
            }
        }

        return cache;
    }

    /**
     * Returns null when the descriptor's cache is of another kind, so callers get "no cache"
     * instead of a ClassCastException.
     */
    private SequenceTypeCache getSequenceCache(TypeDescriptor dataDescriptor, boolean create) {
        final TypeCache cache = getOrCreateCache(dataDescriptor, create);
        return cache != null && DataTypes.isSequenceTimeType(cache.getDataDescriptor().getType())
             ? (SequenceTypeCache)cache
             : null;
    }

    private LatestTypeCache getLatestCache(TypeDescriptor dataDescriptor, boolean create) {
        final TypeCache cache = getOrCreateCache(dataDescriptor, create);
        return cache != null && DataTypes.isLatestType(cache.getDataDescriptor().getType())
             ? (LatestTypeCache)cache
             : null;
    }

    /**
     * Creates the cache if needed. The boolean from TypeCache.liveSubscribe is discarded, so a
     * second listener for a descriptor that already has one is not attached.
     */
    public void liveSubscribe(TypeDescriptor dataDescriptor, ILiveDataListener listener) {
        final TypeCache cache = getOrCreateCache(dataDescriptor, true);
        if (cache != null)
            cache.liveSubscribe(listener);
    }

    /**
     * Passes false so an unsubscribe never creates a cache.
     */
    public void liveUnsubscribe(TypeDescriptor dataDescriptor) {
        final TypeCache cache = getOrCreateCache(dataDescriptor, false);
        if (cache != null)
            cache.liveUnsubscribe();
    }

    public synchronized void liveConnected() {
        isLive = true;

        for(TypeCache cache : caches.values())
            cache.liveConnected();
    }

    public synchronized void liveDisconnected() {
        isLive = false;

        for(TypeCache cache : caches.values())
            cache.liveDisconnected();
    }

    /**
     * The three inform methods pass create as true, so incoming results are kept even when no
     * query has asked for the descriptor yet.
     */
    protected void informSequenceInterval(TypeDescriptor dataDescriptor, long from, long to, SequenceNumberResult result) {
        final SequenceTypeCache cache = getSequenceCache(dataDescriptor, true);
        if (cache != null)
            cache.informSequenceInterval(from, to, result);
    }

    protected void informSequenceData(TypeDescriptor dataDescriptor, SequenceDataResult result) {
        final SequenceTypeCache cache = getSequenceCache(dataDescriptor, true);
        if (cache != null)
            cache.insert(result);
    }

    protected void informLatestData(TypeDescriptor dataDescriptor, LatestDataResult result) {
        final LatestTypeCache cache = getLatestCache(dataDescriptor, true);
        if (cache != null)
            cache.insert(result);
    }

    @Override
    public String getIdentifier() {
        return "Cache storage";
    }

    @Override
    public String getRequestStatus(boolean andReset) {
        // With andReset the count is read and zeroed in one atomic step: after seven counted
        // requests it returns "storage 7", and the next call returns "storage 0".
        return "storage " + (andReset ? requestCount.getAndSet(0) : requestCount.get());
    }

    @Override
    public SequenceNumberResult getSequenceInterval(
        TypeDescriptor dataDescriptor,
        long time_from,
        long time_to
    ) {
        // Queries never create caches; with no sequence cache the answer is unknown and the
        // request is not counted.
        final SequenceTypeCache cache = getSequenceCache(dataDescriptor, false);
        if (cache == null)
            return SequenceNumberResult.unknown;

        requestCount.incrementAndGet();

        final SequenceNumberResult result =
            cache.getSequenceInterval(time_from, time_to);

        if (result.notComplete())
            logger.info("Cache miss: "
                       + TimeUtils.formatDate(time_from)
                       + " <= " + dataDescriptor
                       + " <= " + TimeUtils.formatDate(time_to)
                        );

        return result;
    }

    @Override
    public SequenceDataResult getSequenceData(
        TypeDescriptor dataDescriptor,
        IntIntervals wanted,
        int limit
    ) {
        final SequenceTypeCache cache = getSequenceCache(dataDescriptor, false);
        // A missing cache gives a Done result that holds only the code.
        if (cache == null)
            return new SequenceDataResult(StoredDataResult.Code.Done);

        requestCount.incrementAndGet();

        final SequenceDataResult result =
            cache.getCachedSequenceDataCached(wanted, limit);

        // A done result that covers less than was asked is a miss; the log shows the wanted
        // intervals minus those returned.
        if (result.done() && !wanted.equals(result.intervals))
            logger.info("Cache miss: Sequence data " + dataDescriptor + " " + IntIntervals.subtract(wanted, result.intervals));

        return result;
    }

    @Override
    public LatestDataResult getLatestData(TypeDescriptor dataDescriptor) {
        final LatestTypeCache cache = getLatestCache(dataDescriptor, false);
        if (cache == null)
            return new LatestDataResult(null, StoredDataResult.Code.NotComplete);

        requestCount.incrementAndGet();

        final LatestDataResult result = cache.getCachedLatestData();
        if (result.notComplete())
            logger.info("Cache miss: Latest data " + dataDescriptor);

        return result;
    }
}

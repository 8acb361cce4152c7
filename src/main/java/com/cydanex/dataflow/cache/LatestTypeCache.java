/*
 * Holds, for one type, the newest latest-data record per UUID identifier. Records come from raw
 * live bytes and, when stored caching is on, from stored latest-data results. Readers get every
 * held record, marked Done once a successful stored result has been merged while online and
 * NotComplete otherwise. A live disconnect or cleanup drops the status back to NotComplete, and
 * cleanup also empties the map. The map and the flag are guarded by the instance monitor.
 */
package com.cydanex.dataflow.cache;

import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.LatestDataResult;
import com.cydanex.dataflow.storeddata.StoredDataResult;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LatestTypeCache
    extends
    TypeCache
//

{
    /**
     * When false, insert drops stored results but still records activity.
     */
    final private boolean cacheStored;
    final private Map<UUID, DataLatestBytes> latestByIdentifier = new HashMap<>();
    /**
     * Set only by a successful stored result merged while online; cleared again on disconnect or
     * cleanup.
     */
    private boolean complete = false;

    // ----------------------------------------------

    public LatestTypeCache( TypeDescriptor _dataDescriptor,
                            ILiveDataProvider _liveProvider,
                            boolean _cacheLive,
                            boolean _cacheStored )
    {
        super( _dataDescriptor, _liveProvider, _cacheLive );
        cacheStored = _cacheStored;
    }

    // ----------------------------------------------

    @Override
    public synchronized void liveDisconnected()
    {
        super.liveDisconnected();

        // After a reconnect, readers see NotComplete until a fresh stored result arrives.
        complete = false;
    }

    // ----------------------------------------------

    @Override
    public void liveDataToCache( byte[] _data )
    {
        // Bytes are parsed outside the lock. A live record replaces the entry for its identifier
        // without any timestamp check, unlike stored items in insert.
        DataLatestBytes data = new DataLatestBytes( ByteBuffer.wrap( _data ), _data.length );
        synchronized( this ) {
            latestByIdentifier.put( data.getIdentifier(), data );
        }
    }

    // ----------------------------------------------

    protected void insert( LatestDataResult _result )
    {
        // Activity is recorded even for results that are ignored just below.
        markDataActivity();

        if( !cacheStored || _result.error() ) {
            return;
        }

        synchronized( this ) {
            for( DataLatestBytes item : _result.data ) {
                UUID identifier = item.getIdentifier();
                DataLatestBytes previous = latestByIdentifier.get( identifier );
                // A stored item wins only when it is strictly newer. If the cached timestamp is
                // 120 and the stored one is 100, 120 stays; equal timestamps also keep the cached
                // item.
                if( previous == null || item.getTimestamp() > previous.getTimestamp() ) {
                    latestByIdentifier.put( identifier, item );
                }
            }
            // A result merged while offline still fills the map but does not mark it complete.
            if( online ) {
                complete = true;
            }
        }
    }

    // ----------------------------------------------
    // ----------------------------------------------
    // interface
    // ----------------------------------------------

    public synchronized LatestDataResult getCachedLatestData()
    {
        markDataActivity();

        // Every held record is returned; the status code depends only on the complete flag.
        return new LatestDataResult( latestByIdentifier.values(),
                                     complete
                                              ? StoredDataResult.Code.Done
                                              : StoredDataResult.Code.NotComplete );
    }

    // ----------------------------------------------
    // interface TypeCache
    // ----------------------------------------------

    @Override
    public synchronized void cleanup()
    {
        // complete is reset here, so an emptied map is never reported as Done.
        latestByIdentifier.clear();
        complete = false;
    }

    // ----------------------------------------------

    @Override
    public synchronized String toString()
    {
        // Prints "true" when complete, otherwise "none" or "some" depending on whether any record
        // is held.
        return "Latest   " + super.toString() + " data:" + ( complete
                                                                     ? "true"
                                                                     : latestByIdentifier.isEmpty()
                                                                                                   ? "none"
                                                                                                   : "some" );
    }

}

/*
 * Presents one object that is both a live data provider and a stored data provider, with a
 * StoredDataProviderStorage at its centre. Live subscriptions go to the storage. Stored queries go
 * to the storage alone when no upstream provider is given; otherwise they go to a
 * StoredDataProviderNested built from the storage and a StoredDataProviderGate, and the gate hands
 * each upstream result back to the storage. Connection events of the live provider reach the
 * storage first and then the listeners registered here. A status line is logged at construction
 * and then every five seconds through one-shot waits on the IOService.
 */
package com.cydanex.dataflow.cache;

import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IOError;
import com.cydanex.asio.IOService;
import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.livedata.provider.IConnectionListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.livedata.provider.ITimeOfServer;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;
import com.cydanex.dataflow.storeddata.LatestDataResult;
import com.cydanex.dataflow.storeddata.SequenceDataResult;
import com.cydanex.dataflow.storeddata.SequenceNumberResult;
import com.cydanex.dataflow.storeddata.StoredDataProviderNested;
import com.cydanex.utils.Asio;
import com.cydanex.utils.Duration;
import com.cydanex.utils.IntIntervals;
import com.cydanex.utils.TimeUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class DataCache
    implements
    ILiveDataProvider,
    IStoredDataProvider //
{
    private static final Logger LOG = Logger.getLogger( DataCache.class );
    /**
     * Gap between status log lines; each logStatus call arms exactly one one-shot wait of this
     * length.
     */
    private static final Duration STATUS_INTERVAL = new Duration( 5L, Duration.Unit.SECONDS );
    // ----------------------------------------------
    final private IStoredDataProvider storedProvider;
    final private ILiveDataProvider liveProvider;
    final private IOService ioService;
    final private StoredDataProviderStorage storage;
    /**
     * Runs when the status wait ends. Only an OK result logs and re-arms the wait, so a wait that
     * ends with an error stops the periodic status output for good.
     */
    final private IHandleTimeout timeoutHandler = new IHandleTimeout() {
        public final void handle_timeout( IOError error )
        {
            if( error.isOK() ) {
                logStatus();
            }
        }
    };

    // ----------------------------------------------

    public DataCache( IOService ioService,
                      ILiveDataProvider _liveProvider,
                      IStoredDataProvider _storedProvider,
                      ICacheFeatures _features,
                      File _file,
                      int _maxFiles,
                      int _maxRequests )
    {
        this.ioService = ioService;
        storage = new StoredDataProviderStorage( ioService, _liveProvider, _features, _file, _maxFiles, _maxRequests );

        liveProvider = _liveProvider;
        // With no upstream provider, every stored query is answered from the cache alone. With
        // one, the gate lets results fetched upstream also be recorded in storage.
        storedProvider = _storedProvider == null
                                                ? storage
                                                : new StoredDataProviderNested( storage,
                                                                                new StoredDataProviderGate( _storedProvider, storage ) );

        // connectionListener is already set here even though it is declared further down, because
        // Java runs field initializers before the constructor body.
        if( _liveProvider != null ) {
            _liveProvider.addConnectionListener( connectionListener );
        }

        // Must come after storedProvider is assigned, since the status text calls getRequestStatus
        // on it; this first call also starts the five-second chain.
        logStatus();
    }

    // logs the status and schedules the next status output
    private void logStatus()
    {
        LOG.info( "Status\n| Requests " + getRequestStatus( false ) + storage.getStatusString() );

        // One-shot wait: timeoutHandler calls back into logStatus, which arms the next wait, so
        // the status output keeps repeating.
        Asio.waitFromNowOnce( ioService, STATUS_INTERVAL, timeoutHandler );
    }

    // ----------------------------------------------
    // interface ILiveDataProvider
    // ----------------------------------------------

    public String getIdentifier()
    {
        // With no live provider the name reads "Cache No LDS | " followed by the stored provider's
        // identifier.
        String liveName = liveProvider != null ? liveProvider.getIdentifier() : "No LDS";
        String sdpName = storedProvider != null ? storedProvider.getIdentifier() : "No SDP";
        return "Cache " + liveName + " | " + sdpName;
    }

    public void getTimeOfServer( ITimeOfServer _handler )
    {
        // Answers at once with the local UTC clock and 0 as the second argument, without asking
        // the live provider.
        _handler.gotTimeOfServer( TimeUtils.getUTCTime(), 0 );
    }

    // ----------------------------------------------

    private final List<IConnectionListener> connectionListeners = new LinkedList<>();

    /**
     * This is the listener registered on the live provider. Storage switches its state before any
     * outside listener hears of the change.
     */
    private final IConnectionListener connectionListener = new IConnectionListener()
    {
        public final void connected()
        {
            storage.liveConnected();

            // Callbacks must not add or remove listeners during this loop, because the LinkedList
            // iterator would then throw ConcurrentModificationException.
            for( IConnectionListener listener : connectionListeners ) {
                listener.connected();
            }
        }

        // ----------------------------------------------

        public final void disconnected()
        {
            storage.liveDisconnected();

            for( IConnectionListener listener : connectionListeners ) {
                listener.disconnected();
            }
        }

        // ----------------------------------------------

        public final void connectError( String _identifier )
        {
            // Connect errors go only to outside listeners; the storage is not told.
            for( IConnectionListener listener : connectionListeners ) {
                listener.connectError( _identifier );
            }
        }
    };

    // ----------------------------------------------

    public void addConnectionListener( IConnectionListener _listener )
    {
        // There is no duplicate check: a listener added twice is called twice per event, and one
        // remove drops only one of the copies.
        connectionListeners.add( _listener );
    }

    // ----------------------------------------------

    public void removeConnectionListener( IConnectionListener _listener )
    {
        connectionListeners.remove( _listener );
    }

    // ----------------------------------------------

    public void subscribe( TypeDescriptor _dataDescriptor,
                           ILiveDataListener _listener )
    {
        // Subscriptions go through the storage rather than straight to the live provider.
        storage.liveSubscribe( _dataDescriptor, _listener );
    }

    // ----------------------------------------------

    public void unsubscribe( TypeDescriptor _dataDescriptor )
    {
        storage.liveUnsubscribe( _dataDescriptor );
    }

    // ----------------------------------------------
    // ----------------------------------------------
    // interface IStoredDataProvider
    // ----------------------------------------------

    public String getRequestStatus( boolean _withSuccesses )
    {
        // Prefixes "cache " to the status string of the chosen chain.
        return "cache " + storedProvider.getRequestStatus( _withSuccesses );
    }

    // ----------------------------------------------

    public SequenceNumberResult getSequenceInterval( TypeDescriptor _dataDescriptor,
                                                     long _time0,
                                                     long _time1 )
    {
        // If the request reaches the gate, the upstream result is also passed to
        // storage.informSequenceInterval before it is returned here.
        return storedProvider.getSequenceInterval( _dataDescriptor, _time0, _time1 );
    }

    // ----------------------------------------------

    public SequenceDataResult getSequenceData( TypeDescriptor _dataDescriptor,
                                               IntIntervals _sequenceNumbers,
                                               int _maxResults )
    {
        return storedProvider.getSequenceData( _dataDescriptor, _sequenceNumbers, _maxResults );
    }

    // ----------------------------------------------

    public LatestDataResult getLatestData( TypeDescriptor _dataDescriptor )
    {
        return storedProvider.getLatestData( _dataDescriptor );
    }
}

/*
 * Stands between a caller and an upstream stored data provider. Each query goes to the source
 * unchanged; the result and the request parameters then go to the storage, and the same result
 * object is returned. The storage therefore sees every upstream answer, errors included, and any
 * filtering is left to the storage. The caller always gets exactly what the source produced.
 */
package com.cydanex.dataflow.cache;

import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;
import com.cydanex.dataflow.storeddata.LatestDataResult;
import com.cydanex.dataflow.storeddata.SequenceDataResult;
import com.cydanex.dataflow.storeddata.SequenceNumberResult;
import com.cydanex.utils.IntIntervals;

/**
 * Interposes between source and sink of data.
 * Informs storage about requested intervals, data, ...
 */
public class StoredDataProviderGate
    implements
    IStoredDataProvider
//

{
    /**
     * Upstream provider that answers every query.
     */
    final private IStoredDataProvider source;
    /**
     * Receives a copy of each answer after the source returns.
     */
    final private StoredDataProviderStorage storage;

    // ----------------------------------------------

    public StoredDataProviderGate( IStoredDataProvider _source, StoredDataProviderStorage _storage )
    {
        source = _source;
        storage = _storage;
    }

    // ----------------------------------------------
    // ----------------------------------------------
    // interface IStoredDataProvider
    // ----------------------------------------------

    public String getIdentifier()
    {
        // The identifier is derived from the source's identifier with a fixed prefix.
        return "Cache gate to " + source.getIdentifier();
    }

    public String getRequestStatus( boolean _withSuccesses )
    {
        return "gate " + source.getRequestStatus( _withSuccesses );
    }

    public SequenceNumberResult getSequenceInterval( TypeDescriptor _dataDescriptor,
                                                     long _time0,
                                                     long _time1 )
    {
        // Source first, storage second: the storage needs the finished result, and it also gets
        // the queried time range so it can relate the answer to that range.
        SequenceNumberResult result = source.getSequenceInterval( _dataDescriptor, _time0, _time1 );
        storage.informSequenceInterval( _dataDescriptor, _time0, _time1, result );
        return result;
    }

    // ----------------------------------------------

    public SequenceDataResult getSequenceData( TypeDescriptor _dataDescriptor,
                                               IntIntervals _sequences,
                                               int _maxResults  )
    {
        SequenceDataResult result = source.getSequenceData( _dataDescriptor, _sequences, _maxResults );
        // The requested sequences are not passed on; the storage gets only the result.
        storage.informSequenceData( _dataDescriptor, result );
        return result;
    }

    // ----------------------------------------------

    public LatestDataResult getLatestData( TypeDescriptor _dataDescriptor )
    {
        LatestDataResult result = source.getLatestData( _dataDescriptor );
        // Every latest-data answer is passed on, whether or not it holds an error.
        storage.informLatestData( _dataDescriptor, result );
        return result;
    }
}

/*
 * Per-type switches that decide whether live data and stored-data results are kept in the cache.
 */
package com.cydanex.dataflow.cache;

import com.cydanex.dataflow.protocol.TypeDescriptor;

public interface ICacheFeatures
{
    boolean liveToCacheForType( TypeDescriptor _dataDescriptor );

    boolean storedToCacheForType( TypeDescriptor _dataDescriptor );
}

package com.cydanex.dataflow.cache;

import com.cydanex.dataflow.protocol.TypeDescriptor;

/**
 * Keeps live data and stored query results of every type in the cache.
 */
public class CacheFeaturesAll
    implements
    ICacheFeatures
{
    /**
     * The type is ignored: live data and stored results of every type are cached.
     */
    public boolean liveToCacheForType( TypeDescriptor _dataDescriptor )
    {
        return true;
    }

    public boolean storedToCacheForType( TypeDescriptor _dataDescriptor )
    {
        return true;
    }
}

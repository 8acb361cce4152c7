/*
 * A type cache that holds no records. It passes false for live caching to TypeCache and rejects
 * live bytes, so it carries only the base-class state for its type.
 */
package com.cydanex.dataflow.cache;

import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.protocol.TypeDescriptor;

public class OnlineTypeCache
    extends
    TypeCache
//

{
    // ----------------------------------------------

    public OnlineTypeCache( TypeDescriptor _dataDescriptor,
                            ILiveDataProvider _liveProvider )
    {
        // Live caching is always off for this kind of cache.
        super( _dataDescriptor, _liveProvider, false );
    }

    // ----------------------------------------------
    // ----------------------------------------------
    // interface
    // ----------------------------------------------

    @Override
    public void liveDataToCache( byte[] _data )
    {
        // Live bytes must never be routed here; any attempt throws.
        throw new UnsupportedOperationException( "Not possible." );
    }

    // ----------------------------------------------
    // interface TypeCache
    // ----------------------------------------------

    @Override
    public String toString()
    {
        return "Online   " + super.toString();
    }

}

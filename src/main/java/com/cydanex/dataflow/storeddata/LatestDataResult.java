/*
 * Carries a provider's latest-value answer as a collection of per-identifier entries plus a status
 * code, and merges such answers into a map.
 */
package com.cydanex.dataflow.storeddata;

import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.utils.CollectionUtils;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

public class LatestDataResult extends StoredDataResult
{
    public final Collection<DataLatestBytes> data; // latest data for each id

    public LatestDataResult(Collection<DataLatestBytes> newData, Code code)
    {
        super(code);
        data = CollectionUtils.getNonEmptyCollection(newData);
    }

    /**
     * Keeps, for each identifier, the entry with the greater timestamp; on a tie the entry already
     * in the map stays, so current at 100 and new at 100 leaves current, while new at 101 replaces
     * it.
     */
    public static void updateMap(Map<UUID, DataLatestBytes> currentData, Collection<DataLatestBytes> newData)
    {
        for (DataLatestBytes nd : newData)
        {
            UUID id = nd.getIdentifier();
            DataLatestBytes cd = currentData.get(id);
            if (cd == null || nd.getTimestamp() > cd.getTimestamp())
                currentData.put(id, nd);
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        return super.equals(obj) && obj instanceof LatestDataResult && data.equals(((LatestDataResult)obj).data);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode() + 3*data.hashCode();
    }

    @Override
    public String toString()
    {
        return (error()) ?
            super.toString() :
            super.toString() + " " + data.size() + " items";
    }
}

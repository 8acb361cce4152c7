/*
 * Chains several providers in the order given and answers each request by asking them in turn.
 * Interval queries return the first Done answer, or else the merge of all answers through
 * SequenceNumberResult.update. Data queries take the first provider that returns items.
 * Latest-value queries return the first Done answer, or else the newest entry per identifier
 * across all non-error answers. A shared atomic counter tracks requests made to this provider
 * itself.
 */
package com.cydanex.dataflow.storeddata;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.IntIntervals;
import com.cydanex.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class StoredDataProviderNested implements IStoredDataProvider
{
    private static final Logger logger = Logger.getLogger(StoredDataProviderNested.class);

    private final List<IStoredDataProvider> providers =
        new ArrayList<IStoredDataProvider>();

    private final AtomicInteger requestCount = new AtomicInteger();

    public StoredDataProviderNested(IStoredDataProvider... providers)
    {
        this.providers.addAll(Arrays.asList(providers));
    }

    public String getIdentifier()
    {
        String ret = "Nested [";
        boolean first = true;
        for (IStoredDataProvider provider : providers)
        {
            if (first)
                first = false;
            else
                ret += ", ";
            ret += provider.getIdentifier();
        }
        ret += "]";
        return ret;
    }

    public String getRequestStatus(boolean resetCounters)
    {
        // getAndSet reads and clears in one step, so increments from concurrent requests are not
        // lost between the read and the reset; the same flag is passed on to each child.
        int counter = resetCounters ? requestCount.getAndSet(0) : requestCount.get();
        String ret = "nested " + counter + " [";
        boolean first = true;
        for (IStoredDataProvider provider : providers)
        {
            if (first)
                first = false;
            else
                ret += ", ";
            ret += provider.getRequestStatus(resetCounters);
        }
        ret += "]";
        return ret;
    }

    public SequenceNumberResult getSequenceInterval(TypeDescriptor td, long timeFrom, long timeTo)
    {
        requestCount.incrementAndGet();

        // Starting from unknown lets the first answer, even an error, replace it in update.
        SequenceNumberResult ret = SequenceNumberResult.unknown;
        for (IStoredDataProvider provider : providers)
        {
            logger.debug("Request from " + provider.getIdentifier() +
                ": " + TimeUtils.formatDate(timeFrom) + " <= data <= " + TimeUtils.formatDate(timeTo));

            SequenceNumberResult result = provider.getSequenceInterval(td, timeFrom, timeTo);
            if (result.done())
                return result;

            ret = SequenceNumberResult.update(ret, result);
        }

        return ret;
    }

    public SequenceDataResult getSequenceData(TypeDescriptor td, IntIntervals desiredIntervals, int maxGetCount)
    {
        // Empty requests return before the counter is incremented, so they are not counted.
        if (desiredIntervals.isEmpty() || maxGetCount <= 0)
            return new SequenceDataResult(StoredDataResult.Code.Done);
        if (providers.isEmpty())
            return new SequenceDataResult(StoredDataResult.Code.Done);

        requestCount.incrementAndGet();

        boolean error = false;
        for (IStoredDataProvider provider : providers)
        {
            logger.debug("Request from " + provider.getIdentifier() +
                ": " + desiredIntervals + " max " + maxGetCount);

            // Every provider receives the full request and answers are not combined, so later
            // providers are tried only while earlier ones return errors or no items.
            SequenceDataResult result = provider.getSequenceData(td, desiredIntervals, maxGetCount);
            if (result.error())
                error = true;
            else if (!result.data.isEmpty())
            {
                IntIntervals intervals = IntIntervals.subtract(desiredIntervals, result.intervals);
                // Done only when the returned intervals cover every desired interval; for example,
                // desired 0-99 with 0-49 returned leaves 50-99 and gives NotComplete.
                return new SequenceDataResult(result.data, result.intervals, (intervals.isEmpty()) ? StoredDataResult.Code.Done : StoredDataResult.Code.NotComplete);
            }
        }
        // An error is reported only when no provider returned items; otherwise the answer is an
        // empty Done.
        return new SequenceDataResult(error ? StoredDataResult.Code.Error : StoredDataResult.Code.Done);
    }

    public LatestDataResult getLatestData(TypeDescriptor td)
    {
        requestCount.incrementAndGet();

        boolean error = false;
        Map<UUID, DataLatestBytes> data = new HashMap<UUID, DataLatestBytes>();
        for (IStoredDataProvider provider : providers)
        {
            LatestDataResult result = provider.getLatestData(td);
            if (result.done())
                return result;

            if (result.error())
                error = true;
            else
                LatestDataResult.updateMap(data, result.data);
        }
        // Errors are hidden when another provider supplied entries, and the merged answer is
        // always NotComplete.
        if (error && data.isEmpty())
            return new LatestDataResult(null, StoredDataResult.Code.Error);
        return new LatestDataResult(data.values(), StoredDataResult.Code.NotComplete);
    }
}

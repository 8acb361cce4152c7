/*
 * Copies stored data from a provider into a dump file as a stream of headed blocks. start builds
 * the provider and a dumper, then runs one task per eligible descriptor on a cached thread pool:
 * LatestDataTask writes a LatestDataBlock, and SequenceDataTask pages through sequence intervals
 * and writes one SequenceDataBlock per interval. Tasks share a counter that each task's
 * constructor raises and the end of its run lowers; when it reaches zero the keep-alive timer is
 * cancelled. In restrictor mode the single eligible race descriptor of type 36 yields start and
 * stop times that bound the sequence dumps of descriptors without a race.
 */
package com.cydanex.dataflow.storeddata.stream;

import com.cydanex.asio.IOService;
import com.cydanex.asio.Timer;
import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.data.DataStartStopTimes;
import com.cydanex.dataflow.data.DataTypes;
import com.cydanex.dataflow.data.IDataSequenceTime;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;
import com.cydanex.dataflow.storeddata.LatestDataResult;
import com.cydanex.dataflow.storeddata.SequenceDataResult;
import com.cydanex.dataflow.storeddata.SequenceNumberResult;
import com.cydanex.dataflow.storeddata.StoredDataProviderFactory;
import com.cydanex.utils.Asio;
import com.cydanex.utils.IntInterval;
import com.cydanex.utils.IntIntervals;
import com.cydanex.utils.TimeUtils;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class StoredDataDumper
{
	private static final Logger logger = Logger.getLogger(StoredDataDumper.class);


	private final IOService ioService;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final DataOutput dumpStream;
	private final IStoredDataProvider provider;
	private final Timer keepAliveTimer;
	private final int sequenceLimit;
	private final BlockingQueue<DataStartStopTimes> restrictorQueue;
	/**
	 * Guarded by the dumper's monitor through taskStarted and taskFinished.
	 */
	private int activeTasks = 0;


	private StoredDataDumper(IStoredDataProvider provider, IOService ioService, String dump, int sequenceLimit, boolean useRestrictor) throws FileNotFoundException
	{
		this.ioService = ioService;
		this.keepAliveTimer = Asio.keepRunning(ioService);
		// With no dump path nothing is written, but tasks still fetch and log; an existing file at
		// the path is overwritten.
		this.dumpStream = dump != null ? new DataOutputStream(new FileOutputStream(dump)) : null;
		this.provider = provider;
		this.sequenceLimit = sequenceLimit;
		// One slot is enough: start dispatches only when exactly one eligible descriptor has type
		// 36 and a race, so at most one task posts here.
		this.restrictorQueue = useRestrictor ? new ArrayBlockingQueue<DataStartStopTimes>(1) : null;
	}

	private synchronized void taskStarted()
	{
		activeTasks++;
	}

	private synchronized void taskFinished()
	{
		if (--activeTasks == 0)
			Asio.cancelTimer(ioService, keepAliveTimer);
	}

	private final class SequenceDataTask implements Runnable
	{
		private final TypeDescriptor descriptor;
		private final long start, stop;
		private IntIntervals intervals;
		
		public SequenceDataTask(TypeDescriptor descriptor, long startTime, long stopTime)
		{
			// Registering here, on the dispatching thread, counts the task before it is handed to
			// the executor.
			taskStarted();
			this.descriptor = descriptor;
			this.start = startTime;
			this.stop = stopTime;
		}
		
		public SequenceDataTask(TypeDescriptor descriptor)
		{
			// Without bounds the whole range from 0 to TimeUtils.futureTime is requested.
			this(descriptor, 0, TimeUtils.futureTime);
		}

		/**
		 * Returns true on success, false otherwise.
		 */
		private boolean writeSequenceBlocks()
		{
			while (true)
			{
				// intervals holds the sequence numbers still to fetch; each round passes them with
				// sequenceLimit to the provider.
				SequenceDataResult sequenceResult = provider.getSequenceData(descriptor, intervals, sequenceLimit);
				if (sequenceResult.error())
					return false;

				Collection<DataSequenceTimeBytes> sequenceData = sequenceResult.data;
				IntIntervals fetchedIntervals = sequenceResult.intervals;

				logger.debug("Got " + descriptor);

				Map<IntInterval, Collection<DataSequenceTimeBytes>> sequenceDataMap = new HashMap<IntInterval, Collection<DataSequenceTimeBytes>>();
				// The tree set orders records by sequenceComparator so each fetched interval can
				// be cut out as a range view.
				SortedSet<DataSequenceTimeBytes> sequenceDataSet = new TreeSet<DataSequenceTimeBytes>(IDataSequenceTime.sequenceComparator);

				sequenceDataSet.addAll(sequenceData);

				while (!fetchedIntervals.isEmpty())
				{
					IntInterval interval = fetchedIntervals.peekHead();
					// Removing the head each time ends the loop once every fetched interval has
					// its own entry.
					fetchedIntervals = IntIntervals.subtract(fetchedIntervals, new IntIntervals(interval));

					long intervalStart, intervalEnd;
					// The probes are built from the interval bounds with getLast() + 1 as the
					// exclusive end, so interval 10..14 yields the view from probe 10 up to but
					// excluding probe 15.
					sequenceDataMap.put(interval, sequenceDataSet.subSet(new DataSequenceTimeBytes(intervalStart = interval.getFirst(), 0, null),
							new DataSequenceTimeBytes(intervalEnd = interval.getLast() + 1L, 0, null)));
				}

				// HashMap iteration has no set order, so the blocks of one round may be written
				// out of sequence order.
				for (Map.Entry<IntInterval, Collection<DataSequenceTimeBytes>> entry : sequenceDataMap.entrySet())
				{
					int intervalStart = entry.getKey().getFirst();
					int intervalEnd = entry.getKey().getLast();
					Collection<DataSequenceTimeBytes> data = entry.getValue();

					// The block's first and last are the interval bounds, even when the interval
					// holds no records.
					SequenceDataBlock seq = new SequenceDataBlock(descriptor, intervalStart, intervalEnd, data);

					logger.debug("Output sequence " + descriptor);
					logger.debug("> First " + intervalStart + ", last " + intervalEnd + ", records " + (data == null ? 0 : data.size()));
					logger.debug("> Earliest " + TimeUtils.formatDate(seq.getEarliest()) + ", latest " + TimeUtils.formatDate(seq.getLatest()));

					try
					{
						// Locking the shared stream keeps header and body of one block together
						// when tasks write at once; a write error is logged and the task moves on.
						if (dumpStream != null)
							synchronized (dumpStream)
							{
								BlockIO.writeBlock(dumpStream, seq);
							}
					}
					catch (IOException ex)
					{
						logger.warn("Error writing block", ex);
					}
				}
				
				// The fetched intervals leave the remaining set; the loop also stops when the
				// provider reports done.
				intervals = IntIntervals.subtract(intervals, sequenceResult.intervals);
				
				if (sequenceResult.done() || intervals.isEmpty())
					break;
			}
			
			return true;
		}

		@Override
		public final void run()
		{
			// The count is incremented when the task is created; start holds its own count while
			// dispatching so the total cannot reach zero early.
			boolean success = false;
			
			SequenceNumberResult intervalsResult = provider.getSequenceInterval(descriptor, start, stop);
			// intervals is set only here, so writeSequenceBlocks runs only after a successful
			// interval lookup.
			if (success = !intervalsResult.error())
				intervals = new IntIntervals(intervalsResult.sequenceInterval);
			
			if (!(success && writeSequenceBlocks()))
				logger.warn("Error fetching sequence data for " + descriptor);
			
			taskFinished();
		}
	}

	private final class LatestDataTask implements Runnable
	{
		private final TypeDescriptor descriptor;

		public LatestDataTask(TypeDescriptor descriptor)
		{
			taskStarted();
			this.descriptor = descriptor;
		}

		@Override
		public final void run()
		{
			LatestDataResult latestResult = provider.getLatestData(descriptor);
			if (latestResult.error())
				logger.warn("Error fetching latest data for " + descriptor);
			else
			{
				Collection<DataLatestBytes> latestData = latestResult.data;
				logger.debug("Got latest data: " + latestData.size());
				// A block is written even for an empty result.
				LatestDataBlock latest = new LatestDataBlock(descriptor, latestData);

				logger.debug("Output latest " + descriptor);
				logger.debug("> Records " + (latestData == null ? 0 : latestData.size()));

				try
				{
					if (dumpStream != null)
						synchronized (dumpStream)
						{
							BlockIO.writeBlock(dumpStream, latest);
						}
				}
				catch (IOException ex)
				{
					logger.warn("Error writing block", ex);
				}

				// Runs after the block is written, so the dump holds the restrictor's record
				// whether or not times are posted.
				if (restrictorQueue != null && latestData.size() == 1 && descriptor.hasRace() && descriptor.getType() == 36)
				{
					restrictorQueue.add(new DataStartStopTimes(latestData.iterator().next()));
				}
			}


			taskFinished();
		}
	}

	static public void start(URI uri, String dump, List<TypeDescriptor> eligible, int sequenceLimit, boolean useRestrictor) throws MalformedURLException
	{
		// Each call builds its own IO service, and the provider is bound to it.
		IOService ioService = new IOService();
		IStoredDataProvider provider = StoredDataProviderFactory.createFromUri(uri, ioService);

		try
		{
			StoredDataDumper dumper = new StoredDataDumper(provider, ioService, dump, sequenceLimit, useRestrictor);

			TypeDescriptor restrictorCandidate = null;
			boolean dispatchTasks = true;
			if (dumper.restrictorQueue != null)
			{
				boolean multipleCandidates = false;
				// Counting stops at a second match; both zero and several candidates leave
				// restrictorCandidate null, and multipleCandidates only avoids logging a second
				// error.
				for (TypeDescriptor descriptor : eligible)
					if (descriptor.getType() == 36 && descriptor.hasRace())
					{
						if (restrictorCandidate == null)
							restrictorCandidate = descriptor;
						else
						{
							logger.error("Multiple restrictor candidates");
							restrictorCandidate = null;
							multipleCandidates = true;
							break;
						}
					}

				if (restrictorCandidate == null && !multipleCandidates)
					logger.error("No restrictor available");

				// Without a unique restrictor no tasks are dispatched
				dispatchTasks = restrictorCandidate != null;
			}

			if (dispatchTasks)
			{
				dumper.taskStarted();

				// A null candidate here means restrictor mode is off, so every sequence and latest
				// descriptor is dumped in full and descriptors of neither kind are skipped.
				if (restrictorCandidate == null)
				{
					for (TypeDescriptor descriptor : eligible)
					{
						if (DataTypes.isSequenceTimeType(descriptor.getType()))
							dumper.executor.execute(dumper.new SequenceDataTask(descriptor));
						else if (DataTypes.isLatestType(descriptor.getType()))
							dumper.executor.execute(dumper.new LatestDataTask(descriptor));
					}
				}
				else
				{				
					// The restrictor's task is started first, as the later wait is on its
					// result.
					Future<?> restrictorTask = dumper.executor.submit(dumper.new LatestDataTask(restrictorCandidate));

					// Latest descriptors other than the candidate, and sequence descriptors with a
					// race, are dumped unbounded now; race-less sequence descriptors wait for the
					// restrictor times.
					for (TypeDescriptor descriptor : eligible)
						if (descriptor != restrictorCandidate && DataTypes.isLatestType(descriptor.getType()))
							dumper.executor.execute(dumper.new LatestDataTask(descriptor));
						else if (DataTypes.isSequenceTimeType(descriptor.getType()) && descriptor.hasRace())
							dumper.executor.execute(dumper.new SequenceDataTask(descriptor));
						

					// Blocks until the restrictor task finishes; if that task fails or returns
					// other than one record, no times are posted.
					restrictorTask.get();
					// poll does not block; the task has already run to completion, so an empty
					// queue means no times were posted.
					DataStartStopTimes restrictor = dumper.restrictorQueue.poll();
					if (restrictor == null)
						logger.error("No restrictor times available");
					else
					{
						logger.debug("Got restrictor: " + restrictor);
		
						for (TypeDescriptor descriptor : eligible)
							if (DataTypes.isSequenceTimeType(descriptor.getType()) && !descriptor.hasRace())
								dumper.executor.execute(dumper.new SequenceDataTask(descriptor, restrictor.getStartTime(), restrictor.getStopTime()));
					}
				}

				// Releases start's own hold; if every task has already finished, the timer is
				// cancelled here.
				dumper.taskFinished();
			}

			Asio.runIOService(ioService, logger);
			
			dumper.executor.shutdown();

			try
			{
				// Waits up to 60 seconds for tasks still running; start returns afterwards
				// regardless.
				dumper.executor.awaitTermination(60, TimeUnit.SECONDS);
			}
			catch (InterruptedException ex)
			{
				logger.warn(null, ex);
			}
		}
		catch (Exception ex)
		{
			// An exception anywhere above, including from restrictorTask.get(), is logged here and
			// start returns.
			logger.warn(null, ex);
		}
	}
}

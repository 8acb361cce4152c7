/*
 * Caches sequence-numbered, time-stamped records of one type in an ISeqTimeDataTable. It tracks
 * which sequences and times are covered (available) and which times are known to hold no data
 * (void). Live records extend the covered range onward from the latest seen sequence. Stored
 * results add the requested sequence intervals and the time span of the records found in each of
 * them. Sequence-interval answers add void times. getSequenceInterval and
 * getCachedSequenceDataCached answer from these intervals and the table, reporting NotComplete or
 * unknown where coverage is missing. All of this state is guarded by the instance monitor.
 */
package com.cydanex.dataflow.cache;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.SequenceDataResult;
import com.cydanex.dataflow.storeddata.SequenceNumberResult;
import com.cydanex.dataflow.storeddata.StoredDataResult;
import com.cydanex.utils.IntInterval;
import com.cydanex.utils.IntIntervals;
import com.cydanex.utils.LongInterval;
import com.cydanex.utils.LongIntervals;
import com.cydanex.utils.TimeUtils;
import com.cydanex.utils.seqtimedatatable.DataItem;
import com.cydanex.utils.seqtimedatatable.ISeqTimeDataTable;
import com.cydanex.utils.seqtimedatatable.SeqTimeDataTableException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SequenceTypeCache
    extends
    TypeCache
//

{
    private static final Logger LOG = Logger.getLogger( SequenceTypeCache.class );

    private final ISeqTimeDataTable dataTable;
    /**
     * Controls whether stored results and sequence-interval answers change the cache; live records
     * are not affected by it.
     */
    final private boolean storeResults;
    /**
     * Sequence numbers counted as present in the table; getCachedSequenceDataCached serves only
     * these.
     */
    private IntIntervals availableSequences = IntIntervals.empty;
    /**
     * Times counted as fully covered; a lookup is complete only where it starts and ends inside
     * this set.
     */
    private LongIntervals availableTimes = LongIntervals.empty;
    /**
     * Times known to hold no records. Arriving data removes its times from here, so a time is
     * never both newly covered and void.
     */
    private LongIntervals voidTimes = LongIntervals.empty;
    /**
     * Integer.MAX_VALUE means no live record has been seen since start or since the last
     * disconnect.
     */
    private int latestSequence = Integer.MAX_VALUE;
    /**
     * Meaningful only while latestSequence is not the sentinel.
     */
    private long latestTime;

    // ----------------------------------------------

    public SequenceTypeCache( TypeDescriptor _dataDescriptor,
                              ILiveDataProvider _liveProvider,
                              ISeqTimeDataTable _dataTable,
                              boolean _cacheLive,
                              boolean _cacheStored )
    {
        super( _dataDescriptor, _liveProvider, _cacheLive );
        storeResults = _cacheStored;
        dataTable = _dataTable;
    }

    // ----------------------------------------------
    // ----------------------------------------------
    // live
    // ----------------------------------------------

    @Override
    public void liveDataToCache( byte[] _bytes )
    {
        // Parsing happens outside the lock; only the table and interval updates are synchronized.
        DataSequenceTimeBytes data = new DataSequenceTimeBytes( ByteBuffer.wrap( _bytes ), _bytes.length );
        try {
            // Sequences are kept as int in the table and in the intervals.
            int sequence = (int)data.getSequence();
            long time = data.getTime();
            synchronized( this ) {
                // --------------------
                // consistency checks:
                // --------------------
                if(
                    latestSequence == Integer.MAX_VALUE //
                        || sequence > latestSequence )
                {
                    // --------------------
                    // extend data in table
                    // --------------------
                    dataTable.insert( new DataItem( sequence, time, data.getBytes() ) );

                    IntIntervals sequences;
                    LongIntervals times;
                    // The live stream is taken as gap-free. After sequence 10 at time 1000, a
                    // record with sequence 13 at time 1300 marks sequences [11,13] and times
                    // [1001,1300] as available. The first record covers only its own point.
                    if( latestSequence == Integer.MAX_VALUE ) {
                        sequences = new IntIntervals( sequence, sequence );
                        times = new LongIntervals( time, time );
                    } else {
                        sequences = new IntIntervals( latestSequence + 1, sequence );
                        times = new LongIntervals( latestTime + 1, time );
                    }

                    // --------------------
                    // extend intervals
                    // --------------------
                    availableSequences = IntIntervals.union( availableSequences, sequences );
                    availableTimes = LongIntervals.union( availableTimes, times );
                    // Times just covered by live data are no longer void.
                    voidTimes = LongIntervals.subtract( voidTimes, times );

                    latestSequence = sequence;
                    latestTime = time;
                } else {
                    // Dropped records leave the table and all intervals unchanged.
                    LOG.warn( "Decreasing sequence number for " + getDataDescriptor() + ": " + sequence );
                }
            }
        } catch( SeqTimeDataTableException _ex ) {
            // A table failure is thrown before any interval is touched, so coverage stays as it
            // was.
            LOG.warn( "liveDataToCache", _ex );
        }
    }

    // ----------------------------------------------
    // ----------------------------------------------
    // storage
    // ----------------------------------------------

    @Override
    public synchronized void liveDisconnected()
    {
        super.liveDisconnected();

        // The next live record is accepted without comparison and starts a single-point interval,
        // so no gap is bridged across the disconnect.
        latestSequence = Integer.MAX_VALUE;
    }

    // ----------------------------------------------
    // ----------------------------------------------
    // storage
    // ----------------------------------------------

    private final static class TimeSpan
    {
        /**
         * Smallest and largest time seen among the records of one requested sequence interval.
         */
        public long first;
        public long last;

        public TimeSpan( long _time )
        {
            first = last = _time;
        }

        /**
         * The else-if is enough because first never exceeds last, so a time below first cannot
         * also be above last.
         */
        public final void extend( long _time )
        {
            if( _time < first ) {
                first = _time;
            } else //
            if( _time > last ) {
                last = _time;
            }
        }
    }

    // ----------------------------------------------

    private static LongIntervals toIntervals( Collection<TimeSpan> _spans )
    {
        // Merges the spans of all requested intervals into one interval set.
        LongIntervals result = LongIntervals.empty;
        for( TimeSpan span : _spans ) {
            result = LongIntervals.union( result, new LongIntervals( span.first, span.last ) );
        }
        return result;
    }

    // ----------------------------------------------

    protected void insert( SequenceDataResult _result )
    {
        // Activity is recorded even when the result is ignored just below.
        markDataActivity();

        if( !storeResults || _result.error() ) {
            return;
        }

        synchronized( this ) {
            try {
                // --------------------
                // insert data into table
                // --------------------
                Map<IntInterval, TimeSpan> timeSpansBySequenceInterval = new HashMap<>();
                for( DataSequenceTimeBytes item : _result.data ) {
                    // Truncated to int to match the table and the interval types.
                    int sequence = (int)item.getSequence();
                    long time = item.getTime();
                    // Each record goes into the table before its sequence is checked against the
                    // result's intervals.
                    dataTable.insert( new DataItem( sequence, time, item.getBytes() ) );

                    // --------------------
                    // is within requested final interval?
                    // --------------------
                    IntInterval interval = _result.intervals.enclosing( sequence );
                    // A record outside every interval stays in the table but adds no time span.
                    if( interval == null ) {
                        LOG.warn( "Corrupt SequenceDataResult " + _result );
                    } else {
                        // Times are grouped by the requested interval that encloses the record's
                        // sequence.
                        TimeSpan timeSpan = timeSpansBySequenceInterval.get( interval );
                        if( timeSpan == null ) {
                            timeSpansBySequenceInterval.put( interval, new TimeSpan( time ) );
                        } else {
                            timeSpan.extend( time );
                        }
                    }
                }

                // --------------------
                // extend intervals
                // --------------------
                availableSequences = IntIntervals.union( availableSequences, _result.intervals );

                // Each interval with records contributes [earliest, latest] time. For intervals
                // [1,5] with records 2 at t=200 and 4 at t=400, sequences [1,5] and times
                // [200,400] become available. An interval without records adds sequences but no
                // times.
                LongIntervals times = toIntervals( timeSpansBySequenceInterval.values() );
                availableTimes = LongIntervals.union( availableTimes, times );
                voidTimes = LongIntervals.subtract( voidTimes, times );

            } catch( SeqTimeDataTableException e ) {
                // A failure part-way leaves earlier records in the table, but the intervals are
                // not extended.
                LOG.warn( "insert", e );
            }
        }
    }

    // ----------------------------------------------

    protected void informSequenceInterval( long _time0,
                                           long _time1,
                                           SequenceNumberResult _result )
    {
        markDataActivity();

        // Only finished answers are used, since a partial answer could wrongly mark times as void.
        if( !storeResults || !_result.done() ) {
            return;
        }

        synchronized( this ) {
            LongIntervals timesWithData;
            // An empty answer makes the whole queried range [time0, time1] a candidate void.
            if( _result.sequenceInterval.isEmpty() ) {
                // -----------------------
                // no data in this time interval
                // -----------------------
                timesWithData = new LongIntervals( _time0, _time1 );
            } else {
                // -----------------------
                // no data before the first found time
                // -----------------------
                timesWithData = new LongIntervals( _time0, _result.timeInterval.getFirst() - 1 );
                // The range after the last found time becomes a candidate void only when covered
                // times already reach past time1. Example: query [100,900] with found times
                // [300,600] gives [100,299], plus [601,900] if availableTimes extends beyond 900.
                if( !availableTimes.isEmpty() && availableTimes.peekTail().getLast() > _time1 ) {
                    // -----------------------
                    // no data after the last found time
                    // -----------------------
                    timesWithData = LongIntervals.union( timesWithData,
                                                         new LongIntervals( _result.timeInterval.getLast() + 1, _time1 ) );
                }
            }

            // -----------------------
            // voidTimes = voidTimes | ( timesWithData - availableTimes )
            // -----------------------
            LongIntervals timesWithoutData = LongIntervals.subtract( timesWithData, availableTimes );
            // Covered times are subtracted first, so times that hold data never turn void.
            voidTimes = LongIntervals.union( voidTimes, timesWithoutData );
        }
    }

    // ----------------------------------------------
    // ----------------------------------------------
    // interface
    // ----------------------------------------------

    public SequenceNumberResult getSequenceInterval( long _time0,
                                                     long _time1 )
    {
        markDataActivity();

        try {
            synchronized( this ) {
                // A reversed range (time0 greater than time1) falls through to the empty answer.
                if( _time0 <= _time1 ) {
                    LongIntervals voids = voidTimes;

                    // --------------------
                    // check Voids
                    // --------------------
                    LongInterval voidInterval0 = voids.enclosing( _time0 );
                    // If both ends lie in one void interval, the whole range has no data. With
                    // void [100,500], the query [200,300] is empty, but [200,600] is searched.
                    LongInterval voidInterval1 = voids.enclosing( _time1 );

                    boolean bothEnclosedAndSame = voidInterval0 != null //
                        && voidInterval1 != null //
                        && voidInterval0.equals( voidInterval1 );

                    // --------------------
                    // both times in the same void interval: no data
                    // --------------------
                    if( !bothEnclosedAndSame ) {
                        // --------------------
                        // search first
                        // --------------------
                        DataItem firstItem;
                        boolean complete0 = false;
                        {
                            long time = _time0;
                            // A start inside a void moves to that void's last time; a void running
                            // to Long.MAX_VALUE means nothing can follow, so the answer is
                            // unknown.
                            LongInterval time0Interval = voidTimes.enclosing( time );
                            if( time0Interval != null ) {
                                // --------------------
                                // skip the void; void up to infinity: not available
                                // --------------------
                                time = time0Interval.getLast();
                                if( time == Long.MAX_VALUE ) {
                                    return SequenceNumberResult.unknown;
                                }
                            }

                            // --------------------
                            // find first available item
                            // --------------------
                            firstItem = dataTable.findFirstNotBefore( time );
                            // No record at or after the start means the table cannot answer, so
                            // the result is unknown.
                            if( firstItem == null ) {
                                // --------------------
                                // no data after time
                                // --------------------
                                return SequenceNumberResult.unknown;
                            }

                            // The start counts as complete only if its time is covered.
                            complete0 = availableTimes.contains( time );
                        }

                        // --------------------
                        // search last
                        // --------------------
                        DataItem lastItem;
                        boolean complete1 = false;
                        {
                            long time = _time1;
                            // The table is searched when no live record is known or when time1
                            // does not pass the latest live time. Otherwise the live stream
                            // vouches for everything up to the latest record.
                            if( latestSequence == Integer.MAX_VALUE //
                                || time <= latestTime )
                            {
                                LongInterval time1Interval = voidTimes.enclosing( time );
                                if( time1Interval != null ) {
                                    // --------------------
                                    // skip the void backwards
                                    // --------------------
                                    time = time1Interval.getFirst();
                                    // An end inside a void moves back to the void's first time; a
                                    // void reaching Long.MIN_VALUE means there is nothing before
                                    // it.
                                    if( time == Long.MIN_VALUE ) {
                                        // --------------------
                                        // not available
                                        // --------------------
                                        return SequenceNumberResult.unknown;
                                    }
                                }

                                // --------------------
                                // find previous available item
                                // --------------------
                                lastItem = dataTable.findLastNotAfter( time );
                                // No record at or before the end means the result is unknown.
                                if( lastItem == null ) {
                                    // --------------------
                                    // no data before time
                                    // --------------------
                                    return SequenceNumberResult.unknown;
                                }

                                complete1 = availableTimes.contains( time );
                            } else {
                                // --------------------
                                // after the latest known data
                                // --------------------
                                lastItem = new DataItem( latestSequence, latestTime, null );
                                // Past the latest live record the end counts as complete; the
                                // placeholder item carries only sequence and time.
                                complete1 = true;
                            }
                        }

                        // Done requires both ends to be covered; for example, a covered start with
                        // an uncovered end gives NotComplete with the same sequence and time
                        // bounds.
                        return SequenceNumberResult.make( complete0 && complete1
                                                                                  ? StoredDataResult.Code.Done
                                                                                  : StoredDataResult.Code.NotComplete,
                                                          firstItem.getSequence(),
                                                          firstItem.getTime(),
                                                          lastItem.getSequence(),
                                                          lastItem.getTime() );
                    }
                }
                // Reached for a reversed range or when both ends lie in the same void.
                return SequenceNumberResult.empty;
            }
        } catch( SeqTimeDataTableException e ) {
            LOG.warn( "getSequenceInterval", e );
            // Table failures become an error result instead of an exception.
            return SequenceNumberResult.error;
        }
    }

    // ----------------------------------------------

    public synchronized SequenceDataResult getCachedSequenceDataCached( IntIntervals _sequenceNumbers,
                                                                        int _maxResults )
    {
        // Only sequences counted as available are served; the rest of the request gets no data
        // here.
        IntIntervals desired = IntIntervals.intersection( _sequenceNumbers, availableSequences );
        // Nothing cached for the request, or no room for results, ends at once with Done and no
        // data.
        if( desired.isEmpty() || _maxResults <= 0 ) {
            return new SequenceDataResult( StoredDataResult.Code.Done );
        } else {
            // --------------------
            // cache data
            // --------------------
            markDataActivity();

            try {
                // Each call serves only the first available interval. For desired [1,5] and
                // [10,12], this call reads from [1,5] and the caller must ask again for the rest.
                IntInterval firstInterval = desired.peekHead();
                List<DataItem> dataFromTable = dataTable.find( firstInterval.getFirst(), firstInterval.getLast(), _maxResults );
                // If the table has nothing for an interval marked available, the whole interval is
                // passed in the errors position. The code is Done when nothing else is desired,
                // otherwise NotComplete.
                if( dataFromTable == null || dataFromTable.isEmpty() ) {
                    // --------------------
                    // no or not enough consecutive data found
                    // --------------------
                    IntIntervals errors = new IntIntervals( firstInterval );
                    IntIntervals rest = IntIntervals.subtract( desired, errors );

                    return new SequenceDataResult( null,
                                                   errors,
                                                   rest.isEmpty()
                                                                  ? StoredDataResult.Code.Done
                                                                  : StoredDataResult.Code.NotComplete );
                } else {
                    // Table items are copied into the result's record type one by one.
                    List<DataSequenceTimeBytes> polished = new ArrayList<>( dataFromTable.size() );
                    for( DataItem item : dataFromTable ) {
                        polished.add( new DataSequenceTimeBytes( item.getSequence(), item.getTime(), item.getBytes() ) );
                    }
                    // --------------------
                    // found data
                    // --------------------
                    DataSequenceTimeBytes last = polished.get( polished.size() - 1 );
                    // Coverage runs from the interval start to the last returned sequence. For
                    // interval [1,5] with maxResults 3 returning 1, 2 and 3, the coverage is
                    // [1,3].
                    IntIntervals result = new IntIntervals( firstInterval.getFirst(), (int)last.getSequence() );
                    // On this path the result is always NotComplete, even when the whole request
                    // has been served.
                    StoredDataResult.Code code = StoredDataResult.Code.NotComplete;
                    return new SequenceDataResult( polished, result, code );
                }
            } catch( SeqTimeDataTableException e ) {
                LOG.warn( "getSequenceData", e );
                return new SequenceDataResult( StoredDataResult.Code.Error );
            }
        }
    }

    // ----------------------------------------------
    // ----------------------------------------------
    // interface TypeCache
    // ----------------------------------------------

    @Override
    public synchronized void cleanup()
    {
        try {
            // A failed clear is only logged; the intervals below are still reset.
            dataTable.clear();
        } catch( SeqTimeDataTableException e ) {
            LOG.warn( "cleanup", e );
        }
        // voidTimes, latestSequence and latestTime are kept, so known voids survive a cleanup.
        availableSequences = IntIntervals.empty;
        availableTimes = LongIntervals.empty;
    }

    // ----------------------------------------------

    private static String formatTime( long _value )
    {
        // The interval ends Long.MIN_VALUE and Long.MAX_VALUE print as open ends instead of dates.
        if( _value == Long.MIN_VALUE ) {
            return "-inf";
        }
        if( _value == Long.MAX_VALUE ) {
            return "inf";
        }
        return TimeUtils.formatDate( _value );
    }

    private static String formatIntervals( LongIntervals _voids )
    {
        String result = new String();
        // Takes the head off the local reference each round until it is empty, giving output like
        // "[a, b] [c, inf]"; only the parameter variable is reassigned.
        while( !_voids.isEmpty() ) {
            LongInterval head = _voids.peekHead();
            _voids = LongIntervals.subtract( _voids, new LongIntervals( head ) );
            if( !result.isEmpty() ) {
                result += " ";
            }
            result += "[" + formatTime( head.getFirst() ) + ", " + formatTime( head.getLast() ) + "]";
        }
        return result;
    }

    // ----------------------------------------------

    @Override
    public synchronized String toString()
    {
        // Prints "?" while no live record is known, then the available sequences, the covered
        // times and the void times.
        return "Sequence " + super.toString() //
            + " latest:" + ( latestSequence == Integer.MAX_VALUE
                                                                 ? "?"
                                                                 : Integer.toString( latestSequence ) ) //
            + " available: " + availableSequences //
            + " " + formatIntervals( availableTimes ) //
            + " void: " + formatIntervals( voidTimes );
    }

}

/*
 * Each live record goes to the receiver first and then extends the received intervals. The first
 * record after start or disconnect also requests a stored pass. A pass fetches the stored sequence
 * range once, then repeatedly asks storage for the part of that range found in neither the
 * received nor the stored intervals, until none is left. Progress for the range lookup takes the
 * first 10 units, and the data fetch adds one unit per block of 8192 records.
 */
package com.cydanex.client.io;

import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.SequenceDataResult;
import com.cydanex.dataflow.storeddata.SequenceNumberResult;
import com.cydanex.utils.IntInterval;
import com.cydanex.utils.IntIntervals;

import java.nio.ByteBuffer;

/**
 * Collects complete data by sequence number. Sequence numbers seen on the live stream are tracked as a
 * union of intervals; the stored sequence range is fetched once and every part of it that has neither
 * arrived live nor been fetched already is requested from storage.
 */
public class SequenceDataController extends TypeController {
    private final ISequenceDataReceiver receiver;
    private final long startSequence, endSequence;
    /**
     * Integer.MAX_VALUE means no live record since construction or the last disconnect.
     */
    private int lastSequence = Integer.MAX_VALUE;
    private IntInterval storedRange = null;
    private IntIntervals receivedIntervals = IntIntervals.empty;
    private IntIntervals storedIntervals = IntIntervals.empty;

    public SequenceDataController(
            TypeDescriptor descriptor, ISequenceDataReceiver receiver,
            long startSequence, long endSequence) {
        super(descriptor);
        this.receiver = receiver;
        // Negative start values are clamped to 0.
        this.startSequence = Math.max(startSequence, 0);
        this.endSequence = endSequence;
    }

    public synchronized void disconnected() {
        lastSequence = Integer.MAX_VALUE;
    }

    public void liveData(byte[] bytes) {
        DataSequenceTimeBytes t = new DataSequenceTimeBytes(ByteBuffer.wrap(bytes), bytes.length);
        receiver.sequenceData(t, true);
        synchronized (this) {
            final int seq = (int) t.getSequence();
            // After a gap only this one number counts as received, since earlier ones may have
            // been missed. The stored pass requested here fills the gap.
            if (lastSequence == Integer.MAX_VALUE) {
                receivedIntervals = IntIntervals.union(receivedIntervals, new IntIntervals(seq, seq));
                requestRun();
            } else {
                // The numbers between two live records count as received: last 100 and seq 105 add
                // [101, 105].
                receivedIntervals = IntIntervals.union(receivedIntervals, new IntIntervals(lastSequence + 1, seq));
            }
            lastSequence = seq;
        }
    }

    private boolean fetchSequenceInterval() {
        for (int tick = 1; ; tick += 1) {
            synchronized (this) {
                if (!storedOn) return false;
                // The range is fetched only once and kept for later passes.
                if (storedRange != null) return true;
                reportProgress(0, 10);
            }
            SequenceNumberResult sn = storedProvider.getSequenceInterval(descriptor, startSequence, endSequence);
            if (!sn.error()) {
                synchronized (this) {
                    storedRange = sn.sequenceInterval;
                    return true;
                }
            } else {
                if (!backoffAfterError(tick, "Error fetching from sequence for " + descriptor + ", retrying shortly"))
                    return false;
            }
        }
    }

    /**
     * Ceiling division: 8192 records give 1 block, 8193 give 2, and 0 gives 0.
     */
    private static long toBlockCount(long nRecord) {
        final long PER_BLOCK = 8192;
        return (nRecord + PER_BLOCK - 1) / PER_BLOCK;
    }

    private boolean fetchMissingData() {
        for (int tick = 0; ; ) {
            IntIntervals needed;
            long todoRounds, doneRounds;
            synchronized (this) {
                if (!storedOn) return false;
                needed = IntIntervals.subtract(
                        IntIntervals.subtract(
                                new IntIntervals(storedRange), receivedIntervals), storedIntervals);
                // Example: if the range minus live data has total width 20000, nBlock is 3. After
                // one batch of 8192, the remaining 11808 give 2 blocks, so doneRounds is 1 and the
                // report is 11 of 13.
                final long nBlock = toBlockCount(IntIntervals.subtract(new IntIntervals(storedRange), receivedIntervals).totalWidth());
                final long nBlockNeeded = toBlockCount(needed.totalWidth());
                doneRounds = nBlock - nBlockNeeded;
                todoRounds = nBlock;
                reportProgress(doneRounds + 10, todoRounds + 10);
                if (needed.isEmpty()) return true;
            }
            // The 8192 passed here is the same figure as PER_BLOCK.
            SequenceDataResult r = storedProvider.getSequenceData(descriptor, needed, 8192);
            if (!r.error()) {
                // A success resets tick, and an error increments it before backing off, so the
                // first wait after any success uses tick 1.
                tick = 0;
                for (DataSequenceTimeBytes b : r.data)
                    receiver.sequenceData(b, false);
                synchronized (this) {
                    // Fetched intervals are recorded even if stored was stopped during the
                    // request.
                    storedIntervals = IntIntervals.union(storedIntervals, r.intervals);
                    if (!storedOn) return false;
                    if (r.done())
                        reportProgress(doneRounds + 10, doneRounds + 10);
                    else
                        continue;
                }
                return true;
            } else {
                tick += 1;
                if (!backoffAfterError(tick, "Error fetching data sequence for " + descriptor + ", retrying shortly"))
                    return false;
            }
        }
    }

    /**
     * Missing data is fetched only once the stored range is known and stored is still on.
     */
    public void checkStoredData() {
        if (fetchSequenceInterval())
            fetchMissingData();
    }
}

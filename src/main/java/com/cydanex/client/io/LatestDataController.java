/*
 * Each connect event schedules a stored pass through requestRun, and checkStoredData runs that
 * pass on the executor. The pass reports 0 of 1, fetches the latest stored items, hands each to
 * the receiver with live false, then reports 1 of 1. Live bytes go straight to the receiver with
 * live true.
 */
package com.cydanex.client.io;

import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.LatestDataResult;

import java.nio.ByteBuffer;

/**
 * Delivers live data as it arrives and, on each connect, fetches the latest stored data for the type,
 * retrying with backoff on errors.
 */
public class LatestDataController extends TypeController {



    private final ILatestDataReceiver receiver;

    public LatestDataController(TypeDescriptor descriptor, ILatestDataReceiver receiver) {
        super(descriptor);
        this.receiver = receiver;
    }

    public synchronized void connected() {
        requestRun();
    }

    public void liveData(byte[] bytes) {
        receiver.latestData(
                new DataLatestBytes(ByteBuffer.wrap(bytes), bytes.length),
                true);
    }

    void checkStoredData() {
        // tick starts at 1, so the first retry waits 2 half-seconds (1 s), doubling up to 64
        // half-seconds (32 s) from tick 6 on.
        for (int tick = 1; ; tick += 1) {
            synchronized (this) {
                if (!storedOn) return;
                reportProgress(0, 1);
            }
            // Fetched outside the lock so stopStored can run during a slow request.
            LatestDataResult last = storedProvider.getLatestData(descriptor);
            if (!last.error()) {
                for (DataLatestBytes item : last.data)
                    receiver.latestData(item, false);
                synchronized (this) {
                    // we lost the client. Quick quiet death.
                    if (storedOn)
                        reportProgress(1, 1);
                }
                return;
            } else {
                if (!backoffAfterError(tick, "Error fetching latest data for " + descriptor + ", retrying shortly"))
                    return;
            }
        }
    }
}

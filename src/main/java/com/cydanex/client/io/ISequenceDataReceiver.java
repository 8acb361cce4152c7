/*
 * Receives sequence records; live is false for stored fetches.
 */
package com.cydanex.client.io;

import com.cydanex.dataflow.data.DataSequenceTimeBytes;

public interface ISequenceDataReceiver {
    void sequenceData(DataSequenceTimeBytes data, boolean live);
}

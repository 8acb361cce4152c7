/*
 * Receives latest records; live is false for stored fetches.
 */
package com.cydanex.client.io;

import com.cydanex.dataflow.data.DataLatestBytes;

public interface ILatestDataReceiver {
    void latestData(DataLatestBytes data, boolean live);
}

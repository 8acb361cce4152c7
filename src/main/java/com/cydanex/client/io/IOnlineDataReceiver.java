/*
 * Receives each live online record, wrapped from raw bytes.
 */
package com.cydanex.client.io;

import com.cydanex.dataflow.data.DataOnlineBytes;

public interface IOnlineDataReceiver {
    void onlineData(DataOnlineBytes data);
}

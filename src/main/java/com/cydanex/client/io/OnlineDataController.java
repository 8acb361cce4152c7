/*
 * Wraps each live payload as online data; stored fetching stays the base class no-op.
 */
package com.cydanex.client.io;

import com.cydanex.dataflow.data.DataOnlineBytes;
import com.cydanex.dataflow.protocol.TypeDescriptor;

import java.nio.ByteBuffer;

public class OnlineDataController extends TypeController {
    private final IOnlineDataReceiver receiver;

    public OnlineDataController(TypeDescriptor descriptor, IOnlineDataReceiver receiver) {
        super(descriptor);
        this.receiver = receiver;
    }

    public void liveData(byte[] bytes) {
        receiver.onlineData(new DataOnlineBytes(ByteBuffer.wrap(bytes), bytes.length));
    }
}

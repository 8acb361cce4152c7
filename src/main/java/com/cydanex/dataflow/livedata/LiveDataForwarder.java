/*
 * Listener handed to the provider for one descriptor; it passes each raw data array unchanged to
 * the bridge's server under that same descriptor.
 */
package com.cydanex.dataflow.livedata;

import com.cydanex.dataflow.livedata.provider.ILiveDataListener;
import com.cydanex.dataflow.protocol.TypeDescriptor;

final class LiveDataForwarder implements ILiveDataListener {

    private TypeDescriptor descriptor;

    private BridgeSubscriptionInfo owner;

    LiveDataForwarder(BridgeSubscriptionInfo o, TypeDescriptor descriptor) {
        this.owner = o;
        this.descriptor = descriptor;
    }

    @Override public final void liveData(final byte data[]) {

        this.owner.bridge.server.send(this.descriptor, data);
    }
}

/*
 * Turns the server's subscription events into provider calls. When a descriptor gains
 * subscriptions, the provider is subscribed with a new forwarder that pushes its data back to the
 * server. When none remain, the provider is unsubscribed. Per-count changes are ignored.
 */
package com.cydanex.dataflow.livedata;

import com.cydanex.dataflow.livedata.server.ISubscriptionInfo;
import com.cydanex.dataflow.protocol.TypeDescriptor;

final class BridgeSubscriptionInfo implements ISubscriptionInfo {

    final LiveDataBridge bridge;

    BridgeSubscriptionInfo(LiveDataBridge bridge) {
        this.bridge = bridge;
    }

    @Override public final void someSubscriptions(TypeDescriptor descriptor) {
        // A fresh forwarder is made per call, bound to this descriptor and to the bridge reached
        // through this object.
        this.bridge.provider.subscribe(descriptor, new LiveDataForwarder(this, descriptor));
    }

    @Override public final void noSubscriptions(final TypeDescriptor descriptor) {
        this.bridge.provider.unsubscribe(descriptor);
    }

    @Override public final void addedSubscription(TypeDescriptor descriptor, int count) {
    }

    @Override public final void removedSubscription(TypeDescriptor descriptor, int count) {
    }
}

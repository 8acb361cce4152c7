/*
 * Connects a live data provider to a live data server. Provider connection events set the server's
 * connection status. Server subscription changes drive provider subscriptions through a
 * BridgeSubscriptionInfo.
 */
package com.cydanex.dataflow.livedata;

import com.cydanex.dataflow.livedata.provider.IConnectionListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.livedata.server.ILiveDataServer;
import com.cydanex.dataflow.livedata.server.ISubscriptionInfo;

/**
 * Bridges traffic between live data provider and server.
 */
public class LiveDataBridge {

    final ILiveDataProvider provider;

    final ILiveDataServer server;

    public LiveDataBridge(ILiveDataProvider provider, ILiveDataServer server) {
        this.provider = provider;
        this.server = server;
    }

    /**
     * Nothing flows between the two sides until this is called, since the constructor only stores
     * references.
     */
    public void start() {
        provider.addConnectionListener(connectionListener);
        server.addSubscriptionInfo(subscriptionInfo);
    }

    /**
     * Field initialisers run before the constructor body, so both listeners exist before start can
     * register them.
     */
    private final ISubscriptionInfo subscriptionInfo = new BridgeSubscriptionInfo(this);

    private final IConnectionListener connectionListener = new IConnectionListener() {

        @Override public final void connected() {
            server.setConnectionStatus(true);
        }

        @Override public final void disconnected() {
            server.setConnectionStatus(false);
        }

        // Connect errors leave the server's connection status unchanged.
        @Override public final void connectError(String message) {
        }
    };

}

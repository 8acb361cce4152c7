package com.cydanex.dataflow.livedata.server;

import com.cydanex.dataflow.protocol.TypeDescriptor;

// The shared data server sends out live data
public interface ILiveDataServer
{
    // To add and remove listeners on subscriptions
    public void addSubscriptionInfo(ISubscriptionInfo info);
    /**
     * Listeners are told when types gain or lose their first or last subscriber.
     */
    public void removeSubscriptionInfo(ISubscriptionInfo info);

    // To send the data to clients
    public void send(TypeDescriptor type, byte[] data);

    // To set the datasource connection indicator
    public void setConnectionStatus(boolean isConnected);

    // Shutdown this server, which will disconnect any clients
    public void cancel();
}

package com.cydanex.dataflow.livedata.provider;

import com.cydanex.dataflow.protocol.TypeDescriptor;

// The provider does all connections, authentication, subscription maintenance, etc.
public interface ILiveDataProvider
{
    // Returns a string identifier for this provider, should be unique on any connection
    public String getIdentifier();

    // This can help in syncing utc to local time
    // If this operation is not supported, do nothing
    public void getTimeOfServer(ITimeOfServer callback);

    // Keep track of connection state
    public void addConnectionListener(IConnectionListener listener);
    /**
     * Listeners are registered per provider; removing one that was never added is left to the
     * implementation.
     */
    public void removeConnectionListener(IConnectionListener listener);
    
    // This should call ILiveDataListener on successful subscription
    // After success or failure the subscribed request must be removed from the state
    public void subscribe(TypeDescriptor request, ILiveDataListener listener);

    // This should remove any pending and active subscription request
    public void unsubscribe(TypeDescriptor request);
}

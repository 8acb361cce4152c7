package com.cydanex.dataflow.livedata.provider;

/**
 * Receives connection state changes from a live data provider.
 */
public interface IConnectionListener
{
    // Connection was (re)established
    public void connected();

    // If we are connected and suddenly the connection is lost
    public void disconnected();

    // If an error occurs while connecting
    public void connectError(String reason);
}

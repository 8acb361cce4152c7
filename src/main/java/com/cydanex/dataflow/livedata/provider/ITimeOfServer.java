/*
 * Callback that gets a server timestamp together with a local timestamp.
 */
package com.cydanex.dataflow.livedata.provider;

public interface ITimeOfServer
{
    public void gotTimeOfServer(long serverTime, long localTime);
}

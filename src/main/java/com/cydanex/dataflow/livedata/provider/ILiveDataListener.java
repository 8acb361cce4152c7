/*
 * Callback that receives each piece of live data as raw bytes.
 */
package com.cydanex.dataflow.livedata.provider;

public interface ILiveDataListener
{
    public void liveData(byte[] bytes);
}

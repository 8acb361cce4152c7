/*
 * Plugs into the IGPSFilter chain; its constructor takes a window length in milliseconds.
 */
package com.cydanex.client.data;

public class GPSFilterRecent implements IGPSFilter
{
  public GPSFilterRecent(long windowMs)
  {
  }

  public void filterGPSPos(GPSDataSet dataset, GPSPos pos)
  {
    //TODO: implement filter stuff
  }
}

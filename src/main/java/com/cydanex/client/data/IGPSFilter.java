/*
 * A step applied to one position of a dataset, which it may relink or update.
 */
package com.cydanex.client.data;

public interface IGPSFilter
{
  public void filterGPSPos(GPSDataSet g, GPSPos p);
}

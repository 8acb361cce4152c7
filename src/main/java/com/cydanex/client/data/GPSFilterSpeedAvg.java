/*
 * Computes a time-windowed average speed for each new position into one slot of its speedAvg
 * array. It also blends that slot between two positions when a position is interpolated.
 */
package com.cydanex.client.data;

public class GPSFilterSpeedAvg implements IGPSFilter
{
  private final int speedIndex;
  private final long windowMillis;
  
  public GPSFilterSpeedAvg(int speedIndex, long windowMillis)
  {
    this.speedIndex = speedIndex;
    this.windowMillis = windowMillis;
  }

  public void filterGPSPos(GPSDataSet dataset, GPSPos posList)
  {
    // find the earliest connected position within the time window
    
    GPSPos prevPos = posList;        
    
    while (prevPos.connectPrev != null && posList.sampletime.getTime() - prevPos.connectPrev.sampletime.getTime() <= windowMillis)
    {
      prevPos = prevPos.connectPrev; 
    }
    
    long time_diff = (posList.sampletime.getTime() - prevPos.sampletime.getTime());
    // Spans shorter than three quarters of the window give NaN. For example, a 60000 ms window
    // needs at least 45000 ms.
    if( time_diff < 3*windowMillis/4) time_diff = 0;
    
    // Metres per millisecond times 3600 is km/h, so 500 m over 60000 ms gives 30.
    posList.speedAvg[speedIndex] = (time_diff <= 0) ? Double.NaN : 3600d * (posList.offset - prevPos.offset) / time_diff;
  }
  
  public static void interpolate(GPSPos from, GPSPos to, double alpha, GPSPos newPos, int index)
  {
    double sp1 = from.speedAvg[index];
    double sp2 = to.speedAvg[index];
    double result;
    
    // A NaN side is replaced by the other side's value; if both are NaN, the result stays NaN.
    if( Double.isNaN(sp1))
      result = sp2;
    else if( Double.isNaN(sp2))
      result = sp1;
    else
      result = (1-alpha)*sp1 + alpha * sp2;
    
    newPos.speedAvg[index] = result;
  }
    
}

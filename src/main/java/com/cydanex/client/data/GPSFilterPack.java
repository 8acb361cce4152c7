/*
 * Drops redundant samples from a GPS track. Each new position is linked straight to the farthest
 * earlier connected point that lies within maxGapMillis and from which a straight line passes
 * every skipped sample within maxDistMeters. Both the connect links and the prev/next list are
 * rewired, and counters record seen and removed points.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.map.IMapProj;

public class GPSFilterPack implements IGPSFilter
{
  private static final Logger logger = Logger.getLogger(GPSFilterPack.class);
  
  private long maxGapMillis;
  private double maxDistMeters;
  private int packedCount = 0;
  private int pointCount = 0;

  public GPSFilterPack(long maxGapMillis, double maxDistMeters)
  {
    this.maxGapMillis = maxGapMillis;
    this.maxDistMeters = maxDistMeters;
  }

  public void filterGPSPos(GPSDataSet dataset, GPSPos toPos)
  {
    pointCount++;
    GPSPos fromPos = null;
    
    GPSPos oldConnection = toPos.connectPrev;
    
    if (oldConnection == null) return;
    
    boolean belowThreshold = true;
      
    // walk back along the connections as long as the time threshold is not reached
    for (; oldConnection != null && toPos.sampletime.getTime() - oldConnection.sampletime.getTime() < maxGapMillis; oldConnection = oldConnection.connectPrev)
    {
      // test for all points in the interval, if they are still below the distance threshold
      for (GPSPos checkPos = toPos.prev; checkPos != oldConnection; checkPos = checkPos.prev)
      {
        // Position on the straight segment between toPos and the candidate at checkPos's time. For
        // example, with chain A-B-C and C new, B is checked against the A-C line.
        GPSPos tmpPos = dataset.interpolateGPSPos(checkPos.sampletime.getTime(), toPos, oldConnection);
        double dist = IMapProj.distanceMeters2(tmpPos.geo, checkPos.geo);
        
        // The distanceMeters2 result is compared with the squared limit, so no square root is
        // taken.
        if (dist > maxDistMeters * maxDistMeters)
        {
          belowThreshold = false;
          break;
        }
      }
      
      if (!belowThreshold) break;
      
      fromPos = oldConnection;
    }
    
    oldConnection = toPos.connectPrev;
      
    // There is nothing to pack when no candidate passed or when only the existing predecessor did.
    if ((fromPos == null) || (oldConnection == fromPos))
    {
      return;
    }
    
    toPos.connectPrev = fromPos;
    fromPos.connectNext = toPos;
    
    toPos.prev = fromPos;
    fromPos.next = toPos;

    // Each point from the old predecessor back to fromPos, not including fromPos, counts as
    // packed.
    while (oldConnection != fromPos)
    {
      ++ packedCount;
      oldConnection = oldConnection.prev;
    }
    
    
    if (pointCount % 1000 == 0)
    	logger.debug("count = "+pointCount+" - packed = "+ packedCount + " - %packed="+(100.0 * packedCount / pointCount));
  }
}

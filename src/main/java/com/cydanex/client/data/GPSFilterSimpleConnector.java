/*
 * Links each new position into the connected track. It searches backwards and forwards through the
 * prev/next list for the nearest point that isConnectable accepts, stopping at the time limit.
 * Points skipped on the way lose all their connect links, and the found neighbours are rewired to
 * point at the new position.
 */
package com.cydanex.client.data;

public class GPSFilterSimpleConnector implements IGPSFilter
{
  private long maxTimeMillis;
  private double distSlope;
  private double distBase;

  public GPSFilterSimpleConnector(long maxTimeSeconds, double distSlope, double distBase)
  {
    // Stores the limit in milliseconds so it can be compared with Date.getTime differences.
    this.maxTimeMillis = 1000*maxTimeSeconds;
    this.distSlope = distSlope;
    this.distBase = distBase;
  }

  public void filterGPSPos(GPSDataSet dataset, GPSPos pos)
  {
    GPSPos nextPointStart = pos.next;

    GPSPos prevPoint = pos.prev;
    
    // run back to either a) find next point where pos "fits" b) outside of timespan
    while (prevPoint != null && !isConnectable(pos, prevPoint))
    {
      GPSPos oldPoint = prevPoint;
      prevPoint = prevPoint.prev;

      // The rejected candidate is the one checked, so the search gives up once a failed point lies
      // more than maxTimeMillis before pos.
      if (pos.sampletime.getTime() - oldPoint.sampletime.getTime() > maxTimeMillis)
      {
        prevPoint = null;
        break;
      }
    }
    GPSPos nextPoint = nextPointStart;
    
    // run forward to either a) find next point where pos "fits" b) outside of timespan
    while (nextPoint != null && !isConnectable(pos, nextPoint))
    {
      GPSPos oldPoint = nextPoint;
      nextPoint = nextPoint.next;

      if (pos.sampletime.getTime() - oldPoint.sampletime.getTime() > maxTimeMillis)
      {
        nextPoint = null;
        break;
      }
    }
        
    // if we found previous link
    if (prevPoint != null)
    {
      GPSPos removePoint = pos.prev;

      // Every point strictly between pos and prevPoint is cut out of the chain on both sides, so
      // no stale link points at it.
      while (removePoint != prevPoint)
      {
        if (removePoint.connectNext != null)
        {
          removePoint.connectNext.connectPrev = null;
          removePoint.connectNext = null;
        }
        if (removePoint.connectPrev != null)
        {
          removePoint.connectPrev.connectNext = null;
          removePoint.connectPrev = null;
        }
        removePoint = removePoint.prev;
        
        
      }

      // prevPoint's previous successor must drop its back link, or two points would both claim
      // prevPoint as connectPrev.
      if (prevPoint.connectNext != null)
      {
        prevPoint.connectNext.connectPrev = null;
      }

      prevPoint.connectNext = pos;
      pos.connectPrev = prevPoint;
    }

    // if we found next link
    if (nextPoint != null)
    {
      GPSPos removePoint = pos.next;

      while (removePoint != nextPoint)
      {
        if (removePoint.connectNext != null)
        {
          removePoint.connectNext.connectPrev = null;
          removePoint.connectNext = null;
        }
        if (removePoint.connectPrev != null)
        {
          removePoint.connectPrev.connectNext = null;
          removePoint.connectPrev = null;
        }
        removePoint = removePoint.next;
      }

      if (nextPoint.connectPrev != null)
      {
        nextPoint.connectPrev.connectNext = null;
      }

      nextPoint.connectPrev = pos;
      pos.connectNext = nextPoint;
    }
  }

  private boolean isConnectable(GPSPos pos1, GPSPos pos2)
  {
    // Equal timestamps are never connectable, so the allowed distance below is always computed for
    // a non-zero gap.
    if (pos2.sampletime.getTime() == pos1.sampletime.getTime())
    {
      return false;
    }

    if (Math.abs(pos2.sampletime.getTime() - pos1.sampletime.getTime()) > maxTimeMillis)
    {
      return false;
    }

    // distance has to be lower than distBase + distSlope * timediff
    double distanceSq = pos1.proj.distanceSq(pos2.proj);
    double timediffH = 0.001 * Math.abs(pos2.sampletime.getTime() - pos1.sampletime.getTime());
    // The allowed distance grows with the gap in seconds, since timediffH is 0.001 times
    // milliseconds. For example, slope 10, base 50 and 4 s give 90, which is compared squared as
    // 8100 against distanceSq.
    double maxdist = distSlope * timediffH + distBase;

    if (distanceSq > maxdist * maxdist)
    {
      return false;
    }

    return true;
  }
}

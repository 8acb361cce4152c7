/*
 * Recomputes speed and heading for a position after it has been linked into the track. Speed comes
 * from the distance and time to its connected predecessor. Heading is the midway direction between
 * the incoming and outgoing legs, using connect links and falling back to prev/next. Both
 * neighbours get their headings redone the same way, since their own neighbours can now include
 * this position.
 */
package com.cydanex.client.data;

import com.cydanex.map.IMapProj;
import com.cydanex.utils.MathUtils;

import java.awt.geom.Point2D;

public class GPSFilterRecalcDirAndSpeed implements IGPSFilter
{

  public GPSFilterRecalcDirAndSpeed()
  {
  }

  public void filterGPSPos(GPSDataSet dataset, GPSPos p)
  {
    if (p.connectPrev != null)
    {
      // calculate speed
      GPSPos p2incoming = p.connectPrev;

      // speed in meters / second
      double timediff_h = Math.abs(0.001 * (p.sampletime.getTime() - p2incoming.sampletime.getTime()));
      // timediff_h holds seconds (0.001 times the millisecond gap), so this is metres per second.
      // For example, 50 m in 5 s gives 10 m/s, stored as 36 km/h.
      double speed = IMapProj.distanceMeters(p.geo, p2incoming.geo) / timediff_h;
      p.speed = 3.6 * speed; // km/h
    }
    
    
    // calculate direction between point before this and next point
    GPSPos p1 = p.connectPrev;
    if (p1 == null) p1 = p.prev;
    GPSPos p2 = p.connectNext;
    if (p2 == null) p2 = p.next;
    
    if (p1 != null && p2 != null)
    {
      double hprev = calcHeading(p1.geo, p.geo);
      double hnext = calcHeading(p.geo, p2.geo);
      // Weight 0.5 asks MathUtils for the direction halfway between the incoming and outgoing
      // headings.
      double h = MathUtils.interpolate_direction(hprev, hnext, 0.5);
      p.direction = h;
    }

    // At a track end only one leg exists, so its heading is used as is. With neither neighbour,
    // the old direction stays.
    if (p1 != null && p2 == null)
    {
      double h = calcHeading(p1.geo, p.geo);
      p.direction = h;
    }

    if (p1 == null && p2 != null)
    {
      double h = calcHeading(p.geo, p2.geo);
      p.direction = h;
    }
    
    
    // calculate direction for next point
    if (p2 != null)
    {
      // The same three cases are applied to p2, seen from p2's own neighbours.
      GPSPos after = p2.connectNext;
      if (after == null) after = p2.next;
      GPSPos before = p2.connectPrev;
      if (before == null) before = p2.prev;
      
      if (after != null && before != null)
      {
        double hprev = calcHeading(before.geo, p2.geo);
        double hnext = calcHeading(p2.geo, after.geo);
        double h = MathUtils.interpolate_direction(hprev, hnext, 0.5);
        p2.direction = h;
      }

      if (after != null && before == null)
      {
        double h = calcHeading(p2.geo, after.geo);
        p2.direction = h;
      }

      if (after == null && before != null)
      {
        double h = calcHeading(before.geo, p2.geo);
        p2.direction = h;
      }
    }
    
    
    // calculate direction for previous point
    if (p1 != null)
    {
      // And again for p1, from its own neighbours.
      GPSPos after = p1.connectNext;
      if (after == null) after = p1.next;
      GPSPos before = p1.connectPrev;
      if (before == null) before = p1.prev;
      
      if (after != null && before != null)
      {
        double hprev = calcHeading(before.geo, p1.geo);
        double hnext = calcHeading(p1.geo, after.geo);
        double h = MathUtils.interpolate_direction(hprev, hnext, 0.5);
        p1.direction = h;
      }

      if (after != null && before == null)
      {
        double h = calcHeading(p1.geo, after.geo);
        p1.direction = h;
      }

      if (after == null && before != null)
      {
        double h = calcHeading(before.geo, p1.geo);
        p1.direction = h;
      }
    }
  }

  // calculates current heading of object travelling along a sphere
  public double calcHeading(Point2D inCoord1, Point2D inCoord2)
  {

    // Treats X and Y of each point as degree values and converts them to radians. The atan2 angle
    // is returned in degrees, so results lie between -180 and 180.
    double dTeta1, dTeta2, dLambda1, dLambda2, dDeltaLambda, dBearing;

    // get fromlatitude and longitude of 1st coordinate
    dTeta1 = Math.toRadians(inCoord1.getX());
    dLambda1 = Math.toRadians(inCoord1.getY());
    // get fromlatitude and longitude of 2nd coordinate

    dTeta2 = Math.toRadians(inCoord2.getX());
    dLambda2 = Math.toRadians(inCoord2.getY());
    // difference of the x coordinates, weighted by the cosine of the second y coordinate
    dDeltaLambda = Math.asin(dTeta2 - dTeta1) * Math.cos(dLambda2);

    // calculate bearing

    dBearing = Math.atan2(dDeltaLambda, Math.cos(dLambda1) * Math.sin(dLambda2) - Math.sin(dLambda1)
            * Math.cos(dLambda2) * Math.cos(dTeta2 - dTeta1));

    // return result to caller

    return Math.toDegrees(dBearing);
  }
}

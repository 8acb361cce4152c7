/*
 * Records a control point and the time it was passed, plus values filled in later through setters.
 */
package com.cydanex.client.data;

import java.awt.geom.Point2D;
import java.util.Date;

public class MarkPassedData
{
  private final ControlPoint controlPoint;
  private final Date time;

  // lazy stuff
  private double competitorOffset;
  private double distFromStart;
  private double auxValue;
  private Point2D geoPos;

  public MarkPassedData(ControlPoint controlPoint, Date time)
  {
    this.controlPoint = controlPoint;
    this.time = time;
    
    // NaN and null mark values not yet set. auxValue is left at 0.0, so getTravelledDistance
    // returns 0 until setAuxValue runs.
    this.competitorOffset = Double.NaN;
    this.distFromStart = Double.NaN;
    this.geoPos = null;
  }

  public ControlPoint getControlPoint()
  {
    return controlPoint;
  }
  
  public Date getTime()
  {
    return time;
  }
  
  public double getCompetitorOffset()
  {
    return competitorOffset;
  }
  
  public double getDistFromStart()
  {
    return distFromStart;
  }
  
  public Point2D getGeoPos()
  {
    return geoPos;
  }
  
  public void setCompetitorOffset(double competitorOffset)
  {
    this.competitorOffset = competitorOffset;
  }
  
  public void setDistFromStart(double distFromStart)
  {
    this.distFromStart = distFromStart;
  }
  
  public void setGeoPos(Point2D geoPos)
  {
    this.geoPos = geoPos;
  }

  /**
   * Distance travelled on the leg that ends at this mark.
   */
  final void setAuxValue(double auxValue)
  {
    this.auxValue = auxValue;
  }

  /**
   * Returns auxValue, which only code in this package can set, since setAuxValue is
   * package-private and final.
   */
  public double getTravelledDistance()
  {
    return auxValue;
  }

}

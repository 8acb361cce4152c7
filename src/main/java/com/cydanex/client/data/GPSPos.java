/*
 * Holds one GPS sample with its projected position and derived values. Each sample is a node in
 * two doubly linked lists: prev/next orders all samples, while connectPrev/connectNext form the
 * track as the filters link it.
 */
package com.cydanex.client.data;

import com.cydanex.map.IMapProj;

import java.awt.geom.Point2D;
import java.util.Date;

public class GPSPos
{
  public long gpsID;
  public Date sampletime;
  public Point2D geo; // in degrees
  public Point2D proj; // projected position

  public double height;
  public double speed; // in km/h
  public double direction; // in degrees to north
  public double offset; // distance from start in meters
  public double[] speedAvg = new double[2]; // in km/h
  
  public GPSPos next = null;
  public GPSPos prev = null;
  
  public GPSPos connectPrev = null;
  public GPSPos connectNext = null;
  
  public boolean temp = false;
  
  public GPSPos(long compID, Date sampletime, Point2D geo, double speed, double direction, double height, IMapProj viewproj, double distoffset)
  {
    this.gpsID = compID;
    this.sampletime = sampletime;
    this.geo = geo;
    // The projection is computed once here from geo converted to radians; later changes to geo do
    // not update proj.
    this.proj = viewproj.geoToProj(IMapProj.toRadians(geo));

    this.speed = speed;
    this.direction = direction;
    this.height = height;
    this.offset = distoffset;
  }
}

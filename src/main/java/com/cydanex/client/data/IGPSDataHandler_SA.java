/*
 * Callback for raw GPS samples from a source. The short form carries sequence number, time and
 * lon/lat; the long form adds sequence info, angle, incline and height. The interface also holds
 * negative message codes and stream version constants.
 */
package com.cydanex.client.data;

public interface IGPSDataHandler_SA
{
  public static final int MSGS_KEEPALIVE = -1;
  public static final int MSGS_SERVERFULL = -5;
  public static final int MSGS_SHOWMAP = -11;
  public static final int MSGS_PARAMTEXT = -21;
        
  public static final int STREAM_HASHEADER = -1001;
  public static final float STREAM_CURRENTVERSION = 1.1f;
  public static final float STREAM_CURRENTTEXTVERSION = 101.1f;
        
  public void newGPSData(int sourceID, int seqno, long timestamp, float lon, float lat);
  public void newGPSData(int sourceID, long seqno, int seqinfo, long timestamp, float lon, float lat, float angle, float incline, float height);
}

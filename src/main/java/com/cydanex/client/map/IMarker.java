package com.cydanex.client.map;

import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.UUID;

/** Interface representing a single marker on a map (ie. a small picture or drawn image).  
 *
 */
public interface IMarker {

	/** Return the UUID of the marker
	 */
    public UUID getUUID();
    
    /** Set the UUID of the marker
	 */
    public void setUUID(UUID uuid);
	
	/** Draw the marker in position "gpspos" on the provided graphics object "g2d", using the given map canvas.
	 */
    public void drawMarker(GPSPos gpspos,Graphics2D g2d,MTMapCanvas mapCanvas,boolean withLabels);
    
    /** Draw the marker in position "gpspos" on the provided graphics object "g2d", using the given map canvas.
     */
    public void drawMarker(GPSPos gpspos,Graphics2D g2d,MTMapCanvas mapCanvas);
    
    /** Draw the marker in position pos. "g2d" is the graphics object used for drawing.
     */
    public void drawMarker(Point2D pos, Graphics2D g2d);
    
    /** Get the color the marker is currently colored in.
     */
    public Color getColor();
    
    /** Set the color the marker should be colored in.
     */
    public void setColor(Color color);
    
    /** Get the displayed size (in pixels) for the marker if shown in a map with the given number of "metersPerPixel".
     */
    public Dimension getSize(double metersPerPixel);
    
    /** Create a clone of the current marker that can be colored.
     */
    public IMarker colorClone();

    /** Set the pixel of the image that is drawn on the position; markers without one ignore it.
     */
    public default void setCenter(int centerX, int centerY) {}

    /** Set whether the marker turns with the heading; markers without one ignore it.
     */
    public default void setDirectional(boolean directional) {}

    /** Read the marker's settings from the parameters under "prefix".
     */
    public default void readParams(ClientParameters cp, String prefix) {}

    /** Read the marker's settings, the tv ones in tv mode.
     */
    public default void readParams(ClientParameters cp, String prefix, boolean tv) {
        readParams(cp, prefix);
    }
    
    
}

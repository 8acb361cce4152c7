package com.cydanex.client.map;

import com.cydanex.client.gui.MTMapCanvas;

import java.awt.Graphics2D;

/** Interface representing something that will display as part of a map.
 *
 */
public interface IMapLayer {

    /** Tell the maplayer to draw itself.
     */
    public void drawMapLayer(Graphics2D g2d, MTMapCanvas mapCanvas);
    
    /** True if the maplayer will display itself.
     */
    public boolean isVisible();
    
    /** Set the visibility of the layer.
     */
    public void setVisible(boolean b);
    
    /** Return the ordering ZOrder for the maplayer.
     */
    public int getZOrder();
    
    
    /** True if the maplayer is static, ie. it doesn't change.
     */
    public boolean isStatic();
    
    
}

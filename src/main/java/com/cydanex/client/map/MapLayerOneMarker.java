/*
 * Draws every drawable competitor as a small circle in its own color at its current projected
 * position. One point, one ellipse and one stroke are built in the constructor and reused on every
 * draw. So each call changes these objects instead of allocating new ones per competitor.
 */
package com.cydanex.client.map;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

/**
 * Represents a map layer that displays a single small marker for each competitor (as opposed to a normal displaying of a Rasterized image)
 *
 */
public class MapLayerOneMarker implements IMapLayer {
    
    private boolean visible = true;
    private int zOrder = 100;
    
    private List<Competitor> competitors;
    
    private Point2D.Double scratchPoint=null;
    private Ellipse2D.Double markerCircle=null;
    private Stroke markerStroke=null;
    
    /**
     * Constructs a MapLayerOneMarker object.
     * @param competitors A List<Competitor> object.
     * @param backgroundMarker not used.
     * @param markerSizeMeters not used.
     */
    public MapLayerOneMarker(List<Competitor> competitors,IMarker backgroundMarker,long markerSizeMeters) {
        
        this.competitors=competitors;
        
        scratchPoint = new Point2D.Double();
        markerCircle = new Ellipse2D.Double();
        markerStroke = new BasicStroke(2.0f);
        
        
    }
    
    public void drawMapLayer(Graphics2D g2d,MTMapCanvas mapCanvas) {
        
       
        
        
        // Sorts the shared list in place, so later competitors are painted over earlier ones.
        Collections.sort(competitors);
        
        
        // ----------------------------------------------------------------------
        // Draw the competitors
        for (Competitor comp : competitors) {
            // Competitors that are not selected, or whose draw state is NoDrawing, are skipped.
            if (comp.isSelectedForDrawing() 
                    && (comp.getDrawState() != Competitor.DrawState.NoDrawing)) {
                
                GPSPos curgps=comp.getCurrentGPS();
                
                if (curgps != null) {
                    
                    AffineTransform view_at = mapCanvas.getProjToViewTransform();
                    view_at.transform(curgps.proj,scratchPoint);
                    
                    // A 2-pixel circle centred on the projected pixel; drawn with the 2-pixel
                    // stroke it shows as a dot about 4 pixels across.
                    markerCircle.setFrame(scratchPoint.getX()-1, scratchPoint.getY()-1, 2, 2);
                    
                    g2d.setColor(comp.getColor());
                    g2d.setStroke(markerStroke);
                    
                    g2d.draw(markerCircle);
                    
                }
            }
            
            
        }
        // ----------------------------------------------------------------------
    }
    
    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }
    
    public int getZOrder() {
        return zOrder;
    }
    
    public boolean isVisible() {
        return visible;
    }
    public void setVisible(boolean b) {
        visible = b ;
    }
    
    
    public boolean isStatic() {
        return false;
    }
    
    
    
    
}

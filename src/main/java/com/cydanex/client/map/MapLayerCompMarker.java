/*
 * Draws each drawable competitor's marker at its current position projected into view pixels. It
 * can add a frame around the competitor the canvas follows and a shadowed text label. When the
 * race shows only a selection, competitors outside it are either greyed out or skipped. Label
 * offset, color and shadow size come from the race parameters, and only when labels are turned on.
 * The layer is never static, because positions change from frame to frame.
 */
package com.cydanex.client.map;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.gui.StretchImagePainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

/**
 * A map layer drawing the current marker of each competitor, optionally with a label.
 */
public class MapLayerCompMarker implements IMapLayer {
    
    private boolean visible = true;
    private int zOrder = 100;
    private List<Competitor> competitors;
    private ClientEventRaceData raceData;
    private boolean drawDimmed;
    /**
     * Point size of the bold Arial font used for labels.
     */
    private int labelSize;
    /**
     * Frame image drawn around the followed competitor; it is loaded once in the constructor.
     */
    private Image followImage;
    
    /**
     * Extra pixels added to both the x and the y of the label position.
     */
    private int labelDisplacement = 0;
    private Color labelColor = Color.WHITE;
    /**
     * Pixel offset of the four black shadow copies drawn behind each label.
     */
    private int labelShadowSize = 1;
    private boolean withLabels=false;
    private boolean fullNameLabels=false;
    
    public MapLayerCompMarker(List<Competitor> competitors,int labelSize,ClientEventRaceData raceData,boolean drawDimmed,boolean withLabels) {
    	this(competitors,labelSize,raceData,drawDimmed,withLabels,false);
    }
    
    /**
     * The label parameters are read only when withLabels is true; otherwise the defaults of 0,
     * white and 1 stay in place.
     */
    public MapLayerCompMarker(List<Competitor> competitors,int labelSize,ClientEventRaceData raceData,boolean drawDimmed,boolean withLabels,boolean fullNameLabels) {
        this.labelSize = labelSize;
        this.raceData = raceData;
        this.fullNameLabels=fullNameLabels;
        this.competitors=competitors;
        
        followImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/cydanex/client/gui/res/follow.png"));
        this.drawDimmed = drawDimmed;
        

        if (withLabels) {
        	if (raceData.params.isParameter("LabelExtraDisplacement")) {
        		labelDisplacement = raceData.params.getParameterInt("LabelExtraDisplacement");
        	}
        	
        	if (raceData.params.isParameter("LabelColor")) {
        		labelColor = raceData.params.getParameterColor("LabelColor");
        	}
        	
        	if (raceData.params.isParameter("LabelShadowSize")) {
        		labelShadowSize = raceData.params.getParameterInt("LabelShadowSize");
        	}
        }
        
        this.withLabels = withLabels;
        
    }
    
    /**
     * Sorts the shared competitor list in place on every draw, so competitors later in
     * Competitor's natural order are painted over earlier ones.
     */
    public void drawMapLayer(Graphics2D g2d, MTMapCanvas mapCanvas) {
        // ----------------------------------------------------------------------
        // Draw the competitors
        
        Collections.sort(competitors);
        
        for (Competitor comp : competitors) {
        	
        	
            if (comp.isSelectedForDrawing() 
            		&&
            		comp.getDrawState() != Competitor.DrawState.NoDrawing) {
            	
            	
                boolean dimmed = false;
                // Outside the selection, drawDimmed chooses between a grey marker without a label
                // and skipping the competitor entirely.
                if (raceData.onlyShowSelection()) {
                    if (!comp.isInSelection()) {
                        if (drawDimmed) {
                            dimmed = true;
                        } else {
                            continue;
                        }
                    }
                }
                
                Color c = comp.getColor();
                
                if (dimmed) {
                    // Translucent grey with an alpha of 70 out of 255.
                    c = new Color(100,100,100,70);
                }
                
                IMarker compMarker = comp.getCompMarker();
                GPSPos dgps = comp.getCurrentGPS();
            
                // A competitor with no marker or no current position draws nothing, not even the
                // follow frame.
                if ((compMarker != null) && (dgps != null)) {
                    
                    Point2D.Double compPixel = new Point2D.Double();
                    AffineTransform at2 = mapCanvas.getProjToViewTransform();
                    at2.transform(dgps.proj, compPixel);
                    
                    // The check compares object references, and the 41x41 frame at offset -20 is
                    // centred on the marker pixel.
                    if (mapCanvas.getCompFollow() == comp) {
                        StretchImagePainter followPainter = new StretchImagePainter(false,true,null,new Insets(20,20,21,21),new Insets(20,20,21,21),followImage);
                        followPainter.paint(g2d, (int) compPixel.x-20, (int) compPixel.y-20, 41, 41);
                    }
                    
                    // The check compares references, so an equal but distinct Color still causes
                    // setColor to be called.
                    if (compMarker.getColor() != c)
                        compMarker.setColor(c);
                    
                    if (dgps != null) { 
                        compMarker.drawMarker(dgps, g2d, mapCanvas,withLabels);
                        
                        
                        // Labels are drawn only for competitors that show initials, have initials
                        // and are not dimmed.
                        if ((comp.getShowInitials()) && (comp.getInitials() != null)
                                && (!dimmed)) {
                            // Print competitor initials
                            
                            g2d.setFont(new Font("Arial", Font.BOLD, labelSize));
                            
                            Dimension dim = compMarker.getSize(mapCanvas.getViewMetersPerPixel());
                            
                            // The label's baseline is placed at the marker's lower right corner: a
                            // 20x20 marker at pixel (100,50) with no displacement gives dimx 110
                            // and dimy 2+50+10+1 = 63.
                            int dimx = (int) (compPixel.x+(dim.getWidth()/2)+labelDisplacement);
                            int dimy = (int) (2+compPixel.y+(dim.getHeight()/2)+1+labelDisplacement);
                            
                            
                            Color shadowColor = Color.BLACK;
                            Color foreColor = c;
                            
                            // In the InColor state the label uses the configured label color;
                            // otherwise it takes the marker's color.
                            if (comp.getDrawState() == Competitor.DrawState.InColor) {
                            	foreColor = labelColor;
                            }
                            
                            String initials = comp.getInitials();

                            
                            // Full-name mode uses at most the first 10 characters of the name: a
                            // 14-character name keeps its first 10.
                            if (fullNameLabels) {
                            	initials=comp.getName();
                            	initials=initials.substring(0, (initials.length()>10)?10:initials.length());
                            }
                            
                            // Four black copies offset diagonally by the shadow size, with the
                            // colored text drawn last on top, give an outline; a size of 1 gives a
                            // one-pixel border.
                            int offset = labelShadowSize;
                            // Draw shadow
                            g2d.setPaint(shadowColor);
                            g2d.drawString(initials, dimx+offset, dimy+offset);
                            g2d.drawString(initials, dimx-offset, dimy+offset);
                            g2d.drawString(initials, dimx+offset, dimy-offset);
                            g2d.drawString(initials, dimx-offset, dimy-offset);
                            

                            
                            
                            g2d.setPaint(foreColor);
                            g2d.drawString(initials,dimx,dimy);
                            
        
                            
                            
                        }
                    }
                    
                    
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
    
    /**
     * The layer reports itself as changing, since competitors move between frames.
     */
    public boolean isStatic() {
        return false;
    }
    
    
}

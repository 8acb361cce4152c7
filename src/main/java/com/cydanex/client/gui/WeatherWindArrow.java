/*
 * Draws a wind arrow as three line strokes inside a square of arrowSize pixels, offset by
 * arrowStartX and arrowStartY. setWindDirection sets the direction, and setWindSpeed derives both
 * length and color from the speed. Nothing is drawn while the size is zero, which it is until
 * setArrowSize is called. setWindSpeed reads the size at call time, so a later size change does
 * not rescale the current arrow.
 */
package com.cydanex.client.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JComponent;

/**
 * Small arrow to display wind speed and direction.
 *
 */
public class WeatherWindArrow extends JComponent {

    private double windDirection   = 0.0d  ; // radians
    private double windSpeed       = 0.0d  ; // m/s
    /**
     * Alpha applied to most band colors; the calm and band-2 colors are built fully opaque.
     */
    private int    colorAlpha      = 150   ;
    private Color  calmColor       = new Color(207, 255, 0,   255) ; 
    private Color  band1Color      = new Color(255, 255, 0,   colorAlpha) ; 
    private Color  band2Color      = new Color(251, 210, 0,   255) ;
    private Color  band3Color      = new Color(0,   204, 74,  colorAlpha) ;
    private Color  band4Color      = new Color(0,   129, 2,   colorAlpha) ;
    private Color  band5Color      = new Color(245, 130, 15,  colorAlpha) ;
    private Color  band6Color      = new Color(255, 57,  0,   colorAlpha) ;
    private Color  band7Color      = new Color(251, 3,   0,   colorAlpha) ;
    private Color  band8Color      = new Color(255, 0,   128, colorAlpha) ;
    private Color  band9Color      = new Color(255, 0,   207, colorAlpha) ;
    private Color  stormColor      = new Color(0,   0,   0,   colorAlpha) ;
    /**
     * Total arrow length in pixels. It starts at 8 and is recalculated on every setWindSpeed call.
     */
    private double headLength      = 8.0d  ; // pixels
    private int    strokeWidth     = 2     ;
    private Stroke arrowStroke     = new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER);
    
    private Color  currentColor    = calmColor ;
    
    private int    arrowStartX     = 0;
    private int    arrowStartY     = 0;
    private int    arrowSize       = 0;
    
    public WeatherWindArrow() {
    }
    
    @Override
    public void paint(Graphics g) {

        Graphics2D g2 = (Graphics2D) g;
        int windowWidth  = arrowSize;
        int windowHeight = arrowSize;

        if (windowWidth > 0 && windowHeight > 0) {

            // The line runs through the centre of the square, reaching half the length to each
            // side along (sin, cos) of the direction. Screen y grows downward, so direction 0 puts
            // the start point below the centre and the end point above it.
            int startX =  windowWidth  / 2 +  (int)Math.round(headLength/2.0d*Math.sin(windDirection));
            int endX   =  windowWidth  / 2 -  (int)Math.round(headLength/2.0d*Math.sin(windDirection));
            int startY =  windowHeight / 2 +  (int)Math.round(headLength/2.0d*Math.cos(windDirection));
            int endY   =  windowHeight / 2 -  (int)Math.round(headLength/2.0d*Math.cos(windDirection));

            g2.setColor(currentColor);
            g2.setBackground(currentColor);
            g2.setStroke(arrowStroke);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.drawLine(arrowStartX+startX, arrowStartY+startY, arrowStartX+endX, arrowStartY+endY);

            // two short barbs from the start point form the arrow head
            int headX = startX + (int)Math.round(4*Math.sin(windDirection-2.5d));
            int headY = startY + (int)Math.round(4*Math.cos(windDirection-2.5d));

            // Each barb is 4 pixels long, set 2.5 radians to either side of the direction. For
            // direction 0 they go up-left and up-right from the lower start point, so the arrow
            // points down the screen.
            g2.drawLine(arrowStartX+startX, arrowStartY+startY, arrowStartX+headX, arrowStartY+headY);

            headX = startX + (int)Math.round(4*Math.sin(windDirection + 2.5d));
            headY = startY + (int)Math.round(4*Math.cos(windDirection + 2.5d));

            g2.drawLine(arrowStartX+startX, arrowStartY+startY, arrowStartX+headX, arrowStartY+headY);

        }

        // This call comes after the arrow is drawn, so anything JComponent.paint draws, such as
        // children, lands on top of the arrow.
        super.paint(g);
    }

    /**
     * Set the angle of the wind.
     * @param direction in radians. North ("up") is 0 radians. 
     */
    public void setWindDirection(double direction) {
        windDirection = direction;
    }

    /**
     * Set the length and color of the wind arrow. Longer arrow represents
     * higher speed. The length depends on the arrow size, so that should be
     * set first.
     * @param speed in m/s
     */
    public void setWindSpeed(double speed) { 
        windSpeed = speed;
        
        // set color
        double knots = windSpeed * 1.94384449;
        if (knots < 5) {
            currentColor = calmColor;
        } else if (knots < 10) {
            currentColor = band1Color;
        } else if (knots < 15) {
            currentColor = band2Color;
        } else if (knots < 20) {
            currentColor = band3Color;
        } else if (knots < 25) {
            currentColor = band4Color;
        } else if (knots < 30) {
            currentColor = band5Color;
        } else if (knots < 35) {
            currentColor = band6Color;
        } else if (knots < 40) {
            currentColor = band7Color;
        } else if (knots < 45) {
            currentColor = band8Color;
        } else if (knots < 50) {
            currentColor = band9Color;
        } else {
            currentColor = stormColor;
        }
        
        // set length
        double knotsUntil50 = knots/50.0d;
        if (knotsUntil50 > 1) {
            knotsUntil50 = 1;
        }
        headLength = 8.0d + knotsUntil50 * Double.valueOf(arrowSize-11);
    }

    public void setStartX(int startX) {
        arrowStartX = startX;
    }
    
    public void setStartY(int startY) {
        arrowStartY = startY;
    }
    
    public void setArrowSize(int size) {
        arrowSize = size;
    }
}

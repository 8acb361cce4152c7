/*
 * Draws a two-line rectangular border: an outer stroke along the component's edge and an inner
 * stroke just inside it, each with its own width and colour. Strokes are centred on their
 * rectangles, so each rectangle is inset by half its stroke width to keep the line inside the
 * given bounds. The insets reserve only one pixel per side, whatever the stroke widths.
 */
package com.cydanex.client.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.border.Border;

public class MTDoubleBorder implements Border{
	
	private float innerWidth = 7;
	private float outerWidth = 7;
	private Color innerColor = Color.black;
	private Color outerColor = Color.black;
	
	private Rectangle2D.Double innerRect;
	private Rectangle2D.Double outerRect;

	private int reservedInnerLeft = 0;
	private int reservedInnerRight = 0;
	private int reservedOuterLeft = 0;
	private int reservedOuterRight = 0;
	
	/**
	 * Constructor takes the widths and colors of the inner and the outer line.
	 * @param reservedOuter not used
	 * @param innerWidth
	 * @param innerColor
	 * @param outerWidth
	 * @param outerColor
	 */
	public MTDoubleBorder(int reservedOuter, int innerWidth, Color innerColor, int outerWidth, Color outerColor) {
		this.innerColor = innerColor;
		this.outerColor = outerColor;
		this.innerWidth = innerWidth;
		this.outerWidth = outerWidth;
	}
	
	
	public Insets getBorderInsets(Component c) {
        return new Insets(1,1,1,1);
    }

	public boolean isBorderOpaque() {
		return (true);
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2d = (Graphics2D) g;
	
		//the rectangles are only recomputed for a non-empty area
		if(!(x==0 && y==0 && width==0 && height == 0)) {
			
			// With a width of 100 and both strokes 7, the outer rectangle starts at 3.5 and is 93
			// wide, so its stroke covers 0 to 7. The inner rectangle starts at 10.5 and is 79
			// wide, so its stroke covers 7 to 14, and the two lines meet edge to edge.
			innerRect = new Rectangle2D.Double(x+outerWidth+0.5*innerWidth, y+outerWidth+0.5*innerWidth,
		              width-2*outerWidth-innerWidth, height-2*outerWidth-innerWidth);
			outerRect = new Rectangle2D.Double(x+0.5*outerWidth, y+0.5*outerWidth,
		              width-outerWidth, height-outerWidth);
		}
		
	    // Antialiasing is switched off on the passed Graphics and is not restored afterwards.
	    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
	            RenderingHints.VALUE_ANTIALIAS_OFF);
	    g2d.setStroke(new BasicStroke(innerWidth));
	    g2d.setColor(innerColor);
	    g2d.draw(innerRect);
	    g2d.setStroke(new BasicStroke(outerWidth));
	    g2d.setColor(outerColor);
	    g2d.draw(outerRect);

	    
	    
	}
	

}

/*
 * Wraps one content panel in transparent padding and gives the content an MTRoundedBorder. The
 * panel's background colour is painted only inside a rounded rectangle, so the corners outside it
 * show what lies behind. The constructor sets the preferred, minimum and maximum size once, as the
 * content's size plus the padding, so later changes in the content's size are not reflected.
 * paintComponent fills the shape before JPanel paints and then leaves the clip set to the outer
 * rounded rectangle.
 */
package com.cydanex.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;

public class MTBasePanel extends JPanel {

	private int left = 5;
	private int right = 5;
	private int top = 5;
	private int bottom = 5;
	
	private int cornerRadius = 20;
	private int borderWidth = 7;
	
	private boolean roundedCorners = false;
	
	
    private boolean drawBackground = false;
	
    /**
     * Wraps the content with the given padding and a rounded border.
     * @param content
     * @param left
     * @param right
     * @param top
     * @param bottom
     * @param borderColor
     * @param cornerRadius
     * @param borderWidth
     * @param roundedCorners
     */
	public MTBasePanel(JPanel content, int left, int right, int top, int bottom, Color borderColor, int cornerRadius, int borderWidth, boolean roundedCorners) {
		
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
		this.cornerRadius = cornerRadius;
		this.borderWidth = borderWidth;
		this.roundedCorners = roundedCorners;
		
		// PaddingLayout receives the content and the four paddings; the content is added with an
		// empty constraint.
		this.setLayout(new PaddingLayout(content, left , right , top , bottom ));
		// Because the panel is not opaque, Swing paints what lies behind it, and only the rounded
		// fill in paintComponent covers that.
		this.setOpaque(false);
		this.add(content, "");
		
		MTRoundedBorder border = new MTRoundedBorder(this.cornerRadius, this.borderWidth, this, roundedCorners);
		border.setColor(borderColor);
		content.setBorder(border);
		Dimension contentPreferredSize = content.getPreferredSize();
		// For example, content preferring 200x100 with 5 pixels of padding on each side gives
		// 210x110.
		this.setPreferredSize(new Dimension(contentPreferredSize.width+left+right,contentPreferredSize.height+bottom+top));
		Dimension contentMinimumSize = content.getMinimumSize();
		this.setMinimumSize(new Dimension(contentMinimumSize.width+left+right,contentMinimumSize.height+bottom+top));
		
		Dimension contentMaximumSize = content.getMaximumSize();
		this.setMaximumSize(new Dimension(contentMaximumSize.width+left+right,contentMaximumSize.height+bottom+top));
		
		
	}
	
	protected void paintComponent(Graphics g)
    {
        Graphics2D g2d = (Graphics2D) g;
        RoundRectangle2D.Double roundRect;
        // With rounded corners the fill starts one pixel inside the padding and uses the full
        // corner radius. Otherwise it is also inset by borderWidth, and the radius shrinks by
        // borderWidth. With padding 5, border 7, radius 20 and width 100, the rounded case gives x
        // 6, width 88 and arc 20; the other case gives x 13, width 75 and arc 13.
        if (roundedCorners == true) {
        		roundRect = new RoundRectangle2D.Double(left + 1, top + 1,
                    getWidth() - left - right - 2, getHeight() - top
                            - bottom - 2, cornerRadius, cornerRadius);
        } else {
        		roundRect = new RoundRectangle2D.Double(left + borderWidth + 1, top + borderWidth + 1,
                    getWidth() - left - right - 2 * borderWidth - 1, getHeight() - top
                            - bottom - 2 * borderWidth - 1, cornerRadius - borderWidth, cornerRadius - borderWidth);
        }
        // Clipping to the shape keeps both the fill and JPanel's own painting out of the corners.
        g2d.setClip(roundRect);
        g2d.setColor(getBackground());
        g2d.fill(roundRect);

        super.paintComponent(g);
        
        // The clip is reset to the outer rounded rectangle for anything painted afterwards with
        // this Graphics.
        g2d.setClip(new RoundRectangle2D.Double(left + 1, top + 1,
        		getWidth() - left - right - 2, getHeight() - top
                        - bottom - 2, cornerRadius, cornerRadius));
        
    }
	
	public boolean isDrawBackground() {
        return drawBackground;
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

}

package com.cydanex.client.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Draws a translucent white halo of strokeWidth inside a one-pixel outline in the set colour.
 */
public class MTRoundedBorder implements Border {

	private int radius;
	private float strokeWidth = 7f;
	private Color c = Color.BLACK;
	private boolean thinInsets = true;
	private RoundRectangle2D.Double halo;
	private RoundRectangle2D.Double border;
	
	
	/**
	 * @param radius arc size of the rounded corners
	 * @param strokeWidth width of the translucent halo
	 * @param parentComponent not used
	 * @param thinInsets when true the insets are one pixel, otherwise strokeWidth+1
	 */
	
	public MTRoundedBorder(int radius, int strokeWidth,JPanel parentComponent, boolean thinInsets) {
		this.radius = radius;
		this.strokeWidth = strokeWidth;
		this.thinInsets = thinInsets;
		
	}

	public Insets getBorderInsets(Component c) {
		if (thinInsets)
			return new Insets(1,1,1,1);
		// The cast truncates the stroke width, so strokeWidth 7 gives insets of 8 on every side.
		return new Insets((int)strokeWidth+1, (int)strokeWidth+1,
				(int)strokeWidth+1, (int)strokeWidth+1);
	}

	public boolean isBorderOpaque() {
		return true;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width,
			int height) {
		Graphics2D g2 = (Graphics2D) g;

		// When x,y,width,height = 0,0,0,0 (e.g. while the layout manager computes
		// a preferred size) the shapes are not rebuilt and the previous ones are drawn.
		if (x != 0 || y != 0 || width != 0 || height != 0) {
			// BasicStroke is centred on the path, so the halo is inset by half the stroke. For
			// example, strokeWidth 7 at 0,0,100,50 gives a shape at 3.5,3.5 sized 93x43.
			halo = new RoundRectangle2D.Double(x + 0.5 * strokeWidth, y + 0.5
					* strokeWidth, width - strokeWidth, height - strokeWidth,
					radius, radius);
			// width-1 and height-1 put the outline's right and bottom edges on the last pixel
			// column and row.
			border = new RoundRectangle2D.Double(x, y, width - 1, height - 1,
					radius, radius);
		}
		
		// This hint stays set on the passed Graphics after the border is painted.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);

		g2.setColor(new Color(255, 255, 255,128));
		g2.setStroke(new BasicStroke(strokeWidth));
		g2.draw(halo);

		g2.setStroke(new BasicStroke(1));
		g2.setColor(this.c);
		g2.draw(border);

	}
	
	public Color getColor() {
		return c;
	}

	public void setColor(Color c) {
		this.c = c;
	}
	
	private int reservedSlot1=0;
	private int reservedSlot2=0;
	private int reservedSlot3=0;
	private int reservedSlot4=0;
}

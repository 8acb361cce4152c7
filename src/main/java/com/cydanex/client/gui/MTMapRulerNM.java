/*
 * Draws the same kind of scale bar as MTMapRuler, but in nautical miles. The canvas's meters per
 * pixel is converted at 1852 m per nautical mile. The usable width is then rounded down to one
 * leading digit times a power of ten, from 1 to a million, for the label and bar length.
 */
package com.cydanex.client.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JPanel;

/**
 * <p>Description: Produces map ruler overlay for static viewing of a ratio
 * between a captured screen area and an actual length.</p>
 */

public class MTMapRulerNM extends JPanel 
{
	private MTMapCanvas canvas;
	private static DecimalFormat decimalFormat = null;
	
	public MTMapRulerNM (MTMapCanvas canvas) 
	{
		super();
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		// Static, but each constructor replaces it; the '.' separator keeps the output the same in
		// any locale.
		decimalFormat = new DecimalFormat("0.000", symbols);
		this.canvas = canvas;
		setOpaque(false);
	}


	@Override
	public void paintComponent (Graphics g) 
	{
		Graphics2D g2 = (Graphics2D)g;

		g2.setPaint(new Color(255,255,255,178));
		g2.fillRect(0,0,this.getWidth(),this.getHeight());

		// Get the nautical miles per pixel scale
		double scale = canvas.getViewMetersPerPixel()*0.000539956803;
				
		// Leaves a 10 px margin on each side.
		double maxPixelWidth = this.getWidth() - 20.0;
		// Example: at 300 m/px on a 220 px panel, the 200 px span is about 32.4 nm, so order is 1.
		int order = (int)Math.floor(Math.log10(scale * maxPixelWidth));
		// Order never drops below 0, so spans under 1 nm give thinMeasure 0 and a decimal label
		// over the full width, such as "0.400 nm".
		if (order < 0) order = 0;
		if (order > 6) order = 6;

		
		String rulerUnit = " nm";
		// The suffix adds the zeros after the leading digit, and from order 3 it switches to
		// thousands of nautical miles.
		switch (order)
		{
			case 0:		rulerUnit = " nm"; break;
			case 1:		rulerUnit = "0 nm"; break;
			case 2:		rulerUnit = "00 nm"; break;
			case 3:		rulerUnit = " knm"; break;
			case 4:		rulerUnit = "0 knm"; break;
			case 5:		rulerUnit = "00 knm"; break;
			case 6:		rulerUnit = "000 knm"; break;
		}
		
		double baseNumber = Math.pow(10.0, order);
		
		int thinMeasure = (int)Math.floor((maxPixelWidth * scale) / baseNumber);
		// 7 and 9 are lowered to 6 and 8. In the example, thinMeasure is 3, giving "30 nm" and a
		// bar of 30 / 0.162 ≈ 185 px.
		switch (thinMeasure)
		{
			case 7: thinMeasure = 6; break;
			case 6: thinMeasure = 6; break;
			case 9: thinMeasure = 8; break;
		}
		
		String rulerLengthString = "";
		double rulerScreenLength = maxPixelWidth;
		
		if (thinMeasure > 0)
		{
			rulerLengthString = thinMeasure + rulerUnit;
			rulerScreenLength = (thinMeasure * baseNumber) / scale;
		}
		else
		{
			String realDistance = decimalFormat.format((maxPixelWidth * scale) / baseNumber);
			rulerLengthString = realDistance + rulerUnit;
		}
		
		
		g2.setPaint(new Color(0,70,102));
		int stringWidth = g2.getFontMetrics().stringWidth(rulerLengthString);
		// Label baseline sits at y 15; the bar is at y 20 with ticks 3 px above and below.
		g2.drawString(rulerLengthString, (this.getWidth()-stringWidth)/2, 15);
		
		g2.setStroke(new BasicStroke(1.5f));
		double tickHalfHeight = 3;
		Point2D.Double leftEnd = new Point2D.Double(this.getWidth() * 0.5 - rulerScreenLength/2.0, 20);
		Point2D.Double rightEnd = new Point2D.Double(this.getWidth() * 0.5 + rulerScreenLength/2.0, 20);
		g2.draw(new Line2D.Double(leftEnd, rightEnd));

		Point2D.Double leftTop = new Point2D.Double(this.getWidth() * 0.5 - rulerScreenLength/2.0, 20-tickHalfHeight);
		Point2D.Double leftBottom = new Point2D.Double(this.getWidth() * 0.5 - rulerScreenLength/2.0, 20+tickHalfHeight);
		g2.draw(new Line2D.Double(leftTop, leftBottom));

		Point2D.Double rightTop = new Point2D.Double(this.getWidth() * 0.5 + rulerScreenLength/2.0, 20-tickHalfHeight);
		Point2D.Double rightBottom = new Point2D.Double(this.getWidth() * 0.5 + rulerScreenLength/2.0, 20+tickHalfHeight);
		g2.draw(new Line2D.Double(rightTop, rightBottom));	
	}
	
}

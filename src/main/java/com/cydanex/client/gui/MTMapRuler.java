/*
 * Draws a scale bar for the given canvas: a translucent white background, a centered label and a
 * horizontal bar with end ticks. On each paint it reads the canvas's meters per pixel and finds
 * the power of ten below the distance the usable width spans. It rounds that distance down to one
 * leading digit so the bar shows a round length.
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

public class MTMapRuler extends JPanel 
{
	private MTMapCanvas canvas;
	private static DecimalFormat decimalFormat = null;
	
	public MTMapRuler (MTMapCanvas canvas) 
	{
		super();
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		// Static, but each constructor replaces it; the '.' separator gives the same output in any
		// locale.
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
		
		double scale = canvas.getViewMetersPerPixel();
		// Leaves a 10 px margin on each side.
		double maxPixelWidth = this.getWidth() - 20;
		// Example: on a 220 px panel at 3.5 m/px, the 200 px span covers 700 m, so order is 2.
		int order = (int)Math.floor(Math.log10(scale * maxPixelWidth));
		if (order < -3) order = -3;
		if (order > 6) order = 6;
		
		String rulerUnit = "";
		// The suffix supplies the zeros after the leading digit, so 6 reads "600 m" at order 2 and
		// "60 cm" at order -1.
		switch (order)
		{
			case -3:	rulerUnit = " mm"; break;
			case -2:	rulerUnit = " cm"; break;
			case -1:	rulerUnit = "0 cm"; break;
			case 0:		rulerUnit = " m"; break;
			case 1:		rulerUnit = "0 m"; break;
			case 2:		rulerUnit = "00 m"; break;
			case 3:		rulerUnit = " km"; break;
			case 4:		rulerUnit = "0 km"; break;
			case 5:		rulerUnit = "00 km"; break;
			case 6:		rulerUnit = "000 km"; break;
		}
		
		double baseNumber = Math.pow(10.0, order);
		
		int thinMeasure = (int)Math.floor((maxPixelWidth * scale) / baseNumber);
		// 7 and 9 are lowered to 6 and 8; in the example, 7 becomes a 600 m bar of 600 / 3.5 ≈ 171
		// px.
		switch (thinMeasure)
		{
			case 7: thinMeasure = 6; break;
			case 6: thinMeasure = 6; break;
			case 9: thinMeasure = 8; break;
		}
		
		String rulerLengthString = "";
		double rulerScreenLength = maxPixelWidth;
		
		// thinMeasure is 0 only when the span is under 1 mm and order was raised to -3; the label
		// then shows three decimals over the full width, e.g. "0.500 mm". Above 10,000 km order
		// stops at 6, and the leading number gains digits instead.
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

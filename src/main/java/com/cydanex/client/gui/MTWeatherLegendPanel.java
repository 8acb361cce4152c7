/*
 * Fixed-size horizontal legend that maps wind-speed ranges in knots to colours: a header cell
 * followed by eleven coloured range cells, each a windLevelPanel laid out left to right.
 * paintComponent fills a translucent white background before the default painting runs.
 */
package com.cydanex.client.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class MTWeatherLegendPanel extends JPanel {
	/**
	 * With alpha at 255 every colour here is fully opaque; some colours use a literal 255 instead.
	 */
	private int alpha=255;
	
	private Color yellowGreenColor = new Color(207,255,0,255);
	private Color yellowColor = new Color(255,255,0,alpha);
	private Color amberColor = new Color(251,210,0,255);
	private Color greenColor = new Color(0,204,74,alpha);
	private Color darkGreenColor = new Color(0,129,2,alpha);
	private Color orangeColor = new Color(245,130,15,alpha);
	private Color redColor = new Color(251,3,0,alpha);
	private Color roseColor = new Color(255,0,128,alpha);
	private Color magentaColor = new Color(255,0,207,alpha);
	private Color blackColor = new Color(0,0,0,alpha);
	
	
	public MTWeatherLegendPanel() {
		Color redOrangeColor = new Color(255,57,0,alpha);
		
		MTWeatherLegendPanel legend=this;
		
		// Alpha 178 of 255 leaves the background about 70 percent opaque.
		legend.setBackground(new Color(255,255,255,178));
		
		// Equal minimum, maximum and preferred sizes stop a layout from stretching or shrinking
		// the strip away from 330 by 30.
		legend.setMaximumSize(new Dimension(330, 30));
		legend.setMinimumSize(new Dimension(330, 30));
		legend.setPreferredSize(new Dimension(330, 30));
		
		legend.setLayout(new BoxLayout(legend, BoxLayout.X_AXIS));
		
		// The header cell takes the first range colour and is marked by createHeader before being
		// added.
		windLevelPanel item0 = new windLevelPanel("Knots", yellowGreenColor);
		item0.createHeader();
		legend.add(item0);
		
		legend.add(new windLevelPanel("0-5", yellowGreenColor));
		legend.add(new windLevelPanel("5-10", yellowColor));
		legend.add(new windLevelPanel("10-15", amberColor));
		legend.add(new windLevelPanel("15-20", greenColor));
		legend.add(new windLevelPanel("20-25", darkGreenColor));
		legend.add(new windLevelPanel("25-30", orangeColor));
		legend.add(new windLevelPanel("30-35", redOrangeColor));
		legend.add(new windLevelPanel("35-40", redColor));
		legend.add(new windLevelPanel("40-45", roseColor));
		legend.add(new windLevelPanel("45-50", magentaColor));
		legend.add(new windLevelPanel("50+", blackColor));
    }
	
	 @Override
	 protected void paintComponent(Graphics g) {
         Graphics2D g2d = (Graphics2D)g;
         g2d.setPaint(new Color(255,255,255,178));
         // The fill starts one pixel down and runs before super.paintComponent so the default
         // painting happens on top of it.
         g2d.fillRect(0, 1, getWidth(), getHeight());        
         
         super.paintComponent(g);
     }
}

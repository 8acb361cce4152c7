/*
 * Top bar panel that lays out its children with the given layout manager and paints a bundled
 * background image behind them.
 */
package com.cydanex.client.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class MTTopBar extends JPanel{
	
	private ImageIcon backgroundIcon;
	
	public MTTopBar(LayoutManager layout) {
		super(layout);
		backgroundIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/cydanex/client/gui/res/topbarbackground.png")));
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (backgroundIcon != null) {
			Graphics2D g2 = (Graphics2D)g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	        // The image is rescaled on each repaint to the panel's full width and height, starting
	        // two pixels down; bilinear interpolation smooths that scaling.
	        g.drawImage(backgroundIcon.getImage(), 0,2,getWidth(),getHeight(), null);
	    }
	 }
	
}

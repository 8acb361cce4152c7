/*
 * Covers the whole canvas with one translucent colour at the fixed z-order 9.
 */
package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.Color;
import java.awt.Graphics2D;

public class MapLayerToner implements IMapLayer
{
	private static final Logger logger = Logger.getLogger(MapLayerWeather.class);		
	private Color tint;
	private int zOrder=9;
	

	public MapLayerToner(Color tint,int alpha) {
		//Tint it
		this.tint = new Color(tint.getRed(),tint.getGreen(),tint.getBlue(),alpha);
	
	}

	//Get the zorder
	public int getZOrder() {
		return zOrder;
	}
	
	//Fill the whole canvas with the tint
	public void drawMapLayer(Graphics2D g,MTMapCanvas canvas)
	{
		g.setColor(tint);
		g.setBackground(tint);
		// Fills from the origin of the Graphics2D's current coordinates, using the canvas size.
		g.fillRect(0,0,canvas.getWidth(),canvas.getHeight());
	}

	public boolean isStatic() {
		return true;
	}

	@Override
	public boolean isVisible() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setVisible(boolean bln) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}

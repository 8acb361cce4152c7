/*
 * Draws a round map marker: a white disc, an optional coloured inner dot and a dark outline,
 * centred on a position projected to the screen through the canvas transform. setRadius rebuilds
 * the shapes and stroke, and every draw repositions them.
 */
package com.cydanex.client.map;

import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.UUID;

public class Marker implements IMarker
{
	private UUID uuid;
	private Color color;
	private BasicStroke stroke = new BasicStroke(2f);
	private double fillSize =7;
	/**
	 * Used as the ellipse width and height, so it is the full diameter on screen.
	 */
	private double radius=12;
	private Ellipse2D.Double fillShape = new Ellipse2D.Double(0,0,fillSize, fillSize);
	private Ellipse2D.Double outlineShape = new Ellipse2D.Double(0,0,radius, radius);
	
	public Marker()
	{
		color=new Color(128,128,128);
	}

	public Marker(Color color)
	{
		this.color=color;
	}

	@Override
	public IMarker colorClone() {
		// Returns this same instance, so setColor on the result also recolours the original.
		return(this);
	}

	
	//Set the drawing radius
	public void setRadius(double radius)
	{
		this.radius=radius;
		// With radius 12 this gives fillSize 7 and a stroke width of 2, matching the field
		// defaults.
		this.fillSize = (radius*0.5+1);
		fillShape = new Ellipse2D.Double(0,0,fillSize, fillSize);
		outlineShape = new Ellipse2D.Double(0,0,this.radius, this.radius);
		stroke = new BasicStroke((float) (radius/6));
	}
	
	@Override
	public void drawMarker(GPSPos pos, Graphics2D g, MTMapCanvas canvas, boolean drawText) {
		// drawText is ignored.
		drawMarker(pos, g, canvas);
	}
	
	public void drawMarker(GPSPos pos, Graphics2D g, MTMapCanvas canvas)
	{
		//To screen coordinates
		Point2D.Double screenPoint = new Point2D.Double();	
		AffineTransform tr = canvas.getProjToViewTransform();
		// pos.proj is in projection coordinates; the canvas transform takes it to screen pixels.
		tr.transform(pos.proj,screenPoint );

		//Draw the marker on the screen
		drawMarker(screenPoint,g);
	}

	public void drawMarker(Point2D screenPoint, Graphics2D g)
	{
		// Antialiasing and the stroke stay set on g after the call.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setStroke(stroke);
		
		// Ellipses are placed by their corner, so half the size is subtracted to centre them on
		// the point.
		fillShape.x=screenPoint.getX()-0.5*fillSize; // adjust
		fillShape.y=screenPoint.getY()-0.5*fillSize;

		outlineShape.x=screenPoint.getX()-0.5*radius; // adjust
		outlineShape.y=screenPoint.getY()-0.5*radius;
		//Outline background
		g.setPaint(new Color(255, 255, 255));
		g.fill(outlineShape);
		if (color!=null)
		{
			g.setPaint(color);
			g.fill(fillShape);
		}
		g.setPaint(new Color(0, 94, 128));
		g.draw(outlineShape);
	}

	public Color getColor()
	{
		return color;
	}
	
	public void setColor(Color newcolor)
	{
		color=newcolor;
	}

	public UUID getUUID()
	{
		// Null until setUUID is called.
		return(uuid);
	}

	@Override
	public Dimension getSize(double scale) {
		// Adding 0.9 before truncating rounds up any fraction of 0.1 or more: radius 12.2 gives
		// 13, while 12.05 gives 12.
		return new Dimension((int)(radius+0.9), (int) (radius +0.9));
	}
	
	@Override	
	public void setUUID(UUID uuid)
	{
		this.uuid=uuid;
	}

}

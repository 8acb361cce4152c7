package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.net.URL;
import java.util.UUID;

import javax.swing.ImageIcon;

/**
 * 
* Marker drawn at locations of competitors for a control point that
* requires a double sail, with filled circles around the marks.
 *
 */
public class MarkerControlPointDoubleSailFull extends MarkerControlPointDoubleSail {

	/**
	 * This class declares its own private copies of every field; the parent's copies stay at their
	 * defaults. All accessors are overridden so that callers see these copies.
	 */
	private static final Logger logger = Logger.getLogger(MarkerControlPointDoubleSailFull.class);

	
	public static final double deg2rad = Math.PI / 180.0;
	

	/**
	 * Default "empty" constructor.
	 */
	public MarkerControlPointDoubleSailFull() {
		super();
		// A negative radius means no disc is drawn, only the dots and the joining line.
		circleRadiusMeters = -1;
	}
	
	
	/**
	 * Constructor when creating MarkerControlPointDoubleSail for a control point
	 * @param circleRadiusMeters
	 * @param highlighted
	 */
	public MarkerControlPointDoubleSailFull(double circleRadiusMeters, boolean highlighted) {
		// The parent constructor runs first, so the parent's fields never receive this radius or
		// the highlight state.
		super();
		this.highlighted = highlighted;
		this.circleRadiusMeters = circleRadiusMeters;
		
		// override normal colors to highlight this
		if(highlighted) {
			// Highlighting switches every colour pair to yellow with a black shadow.
			baseColor = new Color(1.0f, 1.0f, 0.0f);
			baseColorAlpha = new Color(1.0f, 1.0f, 0.0f, 1.0f);
			shadowColor = new Color(0.0f, 0.0f, 0.0f);
			shadowColorAlpha = new Color(0.0f, 0.0f, 0.0f, 1.0f);
			highlightColor = new Color(1.0f, 1.0f, 0.0f);
			highlightColorAlpha = new Color(1.0f, 1.0f, 0.0f, 1.0f);
		}
	}

	
	/**
	 * Constructor with the circle radius around each mark, in meters.
	 */
	public MarkerControlPointDoubleSailFull(double circleRadiusMeters) {
		super();
		this.circleRadiusMeters = circleRadiusMeters;
	}

	/**
	 * Icon of marker
	 */
	@Override
	public void setMarkerIcon(ImageIcon iFile) {
		// only the size is queried; the icon itself is not used
		iFile.getIconWidth();
		iFile.getIconHeight();
	}

	/* (non-Javadoc)
	 * @see com.cydanex.client.map.IMarker#setCenter(int, int)
	 */
	@Override
	public void setCenter(int centerX, int centerY) {
		// do nothing
	}

	/* (non-Javadoc)
	 * @see com.cydanex.client.map.IMarker#setDirectional(boolean)
	 */
	@Override
	public void setDirectional(boolean directional) {
		// do nothing
	}


	private Color baseColor = new Color(0.0f, 0.0f, 0.75f);;

	private Color baseColorAlpha = new Color(0.0f, 0.0f, 0.75f, 1.0f);

	private Color shadowColor = new Color(0.0f, 0.0f, 0.25f); // shadow around base color
	
	private Color shadowColorAlpha = new Color(0.0f, 0.0f, 0.25f, 1.0f); // shadow around base color

	private Color highlightColor = new Color(1.0f, 0.0f, 0.0f);
	
	private Color highlightColorAlpha = new Color(1.0f, 0.0f, 0.0f, 1.0f);

	private Competitor comp1 = null;
	private Competitor comp2 = null;

	private Point2D geoPos1 = null;
	private Point2D geoPos2 = null;
	
	private Point2D projPos1 = null;
	private Point2D projPos2 = null;

	private float strokeWidth = 1;
	private boolean highlighted = false;

	private double circleRadiusMeters = 0;

	private boolean isNextMark = false;
	private boolean isCurrentMark = false;

	@Override
	public void drawMarker(GPSPos pos, Graphics2D whatToDrawOn,
			MTMapCanvas mcanvas, boolean a) {
		this.drawMarker(pos, whatToDrawOn, mcanvas);
	}

	@Override
	public void drawMarker(GPSPos pos, Graphics2D whatToDrawOn,
			MTMapCanvas mcanvas) {
		AffineTransform p2v = mcanvas.getProjToViewTransform();

		Point2D viewPos1 = new Point2D.Double();
		Point2D viewPos2 = new Point2D.Double();

		// A competitor without a current fix drops its mark for this frame.
		if(comp1 != null && comp1.getCurrentGPS() != null) {
			setProjPos1(comp1.getCurrentGPS().proj);
			p2v.transform(getProjPos1(), viewPos1);
		} else {
			setProjPos1(null);
		}

		if(comp2 != null && comp2.getCurrentGPS() != null) {
			setProjPos2(comp2.getCurrentGPS().proj);
			p2v.transform(getProjPos2(), viewPos2);
		} else {
			setProjPos2(null);
		}
		
		// The width is never reset, so a highlighted marker keeps the 3 px stroke from then on.
		if(highlighted) {
			strokeWidth = 3;
		}
		
		float dash[] = { 10.0f, 7.0f };
		BasicStroke stroke = new BasicStroke(strokeWidth,
				BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10, dash, 0.0f);

		BasicStroke stroke1 = new BasicStroke(strokeWidth,
				BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		
		
		// outline around icon
		if(isNextMark || isCurrentMark) {
			whatToDrawOn.setPaint(baseColor);
		} else {
			whatToDrawOn.setPaint(baseColorAlpha);
		}
		

		double metersPerPixel = mcanvas.getViewMetersPerPixel();
		// Radius in pixels, e.g. 20 m at 2 m per pixel gives 10 px, floored at 4 px below.
		double markerCircleWidthPix = circleRadiusMeters / metersPerPixel;
		
		// mark dot radius
		double dotRadius = 2;
				
		// don't make the marker circle too small
		if(markerCircleWidthPix < 4) {
			markerCircleWidthPix = 4;
		}
		if(highlighted)
		{
			// Highlighted markers get at least a 16 px radius, larger than the 10 px in the
			// outlined parent.
			if(markerCircleWidthPix < 16) {
				markerCircleWidthPix = 16;
			}
		}
			
		
		// draw dashed line from mark 1 to mark 2
		if(projPos1 != null && projPos2 != null) {

			if(isNextMark || isCurrentMark) {
				whatToDrawOn.setPaint(highlightColor);
			} else {
				whatToDrawOn.setPaint(highlightColorAlpha);
			}
			whatToDrawOn.setStroke(stroke);
			whatToDrawOn.draw(new Line2D.Double(viewPos1, viewPos2));

		}
		
		// set stroke for circle
		whatToDrawOn.setStroke(stroke1);

		// draw mark1 and circle
		if(projPos1 != null) {
			p2v.transform(getProjPos1(), viewPos1);
			// draw mark1				
			if(isNextMark || isCurrentMark) {
				whatToDrawOn.setPaint(highlightColor);
			} else {
				whatToDrawOn.setPaint(highlightColorAlpha);
			}

			whatToDrawOn.fill(new Ellipse2D.Double(
					viewPos1.getX() - dotRadius,
					viewPos1.getY() - dotRadius,
					2 * dotRadius, 2 * dotRadius));

			// draw circle around mark
			if (circleRadiusMeters > 0 || circleRadiusMeters > metersPerPixel * 10) {

				if(isCurrentMark || isNextMark) {
					whatToDrawOn.setPaint(shadowColor);
				} else {
					whatToDrawOn.setPaint(shadowColorAlpha);
				}

				if(isNextMark || isCurrentMark) {
					whatToDrawOn.setPaint(baseColor);
				} else {
					whatToDrawOn.setPaint(baseColorAlpha);
				}
				// The disc is filled after the dot, in the base colour, and centred on the same
				// point.
				whatToDrawOn.fill(new Ellipse2D.Double(viewPos1.getX() - (markerCircleWidthPix), 
							viewPos1.getY() - (markerCircleWidthPix),
							2*(markerCircleWidthPix), 2*(markerCircleWidthPix)));

			}
		}

		// Leaves the base colour set between marks; mark2 replaces it right away.
		if(isNextMark || isCurrentMark) {
			whatToDrawOn.setPaint(baseColor);
		} else {
			whatToDrawOn.setPaint(baseColorAlpha);
		}

		// draw mark2 and circle
		if(projPos2 != null) {
			// draw mark2				
			if(isNextMark || isCurrentMark) {
				whatToDrawOn.setPaint(highlightColor);
			} else {
				whatToDrawOn.setPaint(highlightColorAlpha);
			}
			whatToDrawOn.fill(new Ellipse2D.Double(
					viewPos2.getX() - dotRadius,
					viewPos2.getY() - dotRadius,
					2 * dotRadius, 2 * dotRadius));

			// draw circle around mark
			if (circleRadiusMeters > 0 || circleRadiusMeters > metersPerPixel * 10) {

				if(isCurrentMark || isNextMark) {
					whatToDrawOn.setPaint(shadowColor);
				} else {
					whatToDrawOn.setPaint(shadowColorAlpha);
				}

				if(isNextMark || isCurrentMark) {
					whatToDrawOn.setPaint(baseColor);
				} else {
					whatToDrawOn.setPaint(baseColorAlpha);
				}
				whatToDrawOn.fill(new Ellipse2D.Double(viewPos2.getX() - (markerCircleWidthPix), 
							viewPos2.getY() - (markerCircleWidthPix),
							2*(markerCircleWidthPix), 2*(markerCircleWidthPix)));

			}
		}
	}

	/**
	 * Reads uuid and directional only to consume them; the loaded image is passed on only for its
	 * size.
	 */
	@Override
	public void readParams(ClientParameters cp, String prefix) {
		logger.debug("Marker reading: " + prefix);
		cp.getParameterUUID(prefix + "uuid");

		URL url = cp.getParameterURL(prefix + "image");
		if (cp.isParameter(prefix + "directional")) {
			cp.getParameterBoolean(prefix + "directional");
		}
		ImageIcon icon = MapLayerRasterMap.loadImage(url,	null);
		setMarkerIcon(icon);
	}

	/**
	 * @return the geoPos1
	 */
	@Override
	public Point2D getGeoPos1() {
		return geoPos1;
	}

	/**
	 * @param geoPos1 the geoPos1 to set
	 */
	@Override
	public void setGeoPos1(Point2D geoPos1) {
		this.geoPos1 = geoPos1;
	}

	/**
	 * @return the geoPos2
	 */
	@Override
	public Point2D getGeoPos2() {
		return geoPos2;
	}

	/**
	 * @param geoPos2 the geoPos2 to set
	 */
	@Override
	public void setGeoPos2(Point2D geoPos2) {
		this.geoPos2 = geoPos2;
	}

	/**
	 * @return the projPos1
	 */
	@Override
	public Point2D getProjPos1() {
		return projPos1;
	}

	/**
	 * @param projPos1 the projPos1 to set
	 */
	@Override
	public void setProjPos1(Point2D projPos1) {
		this.projPos1 = projPos1;
	}

	/**
	 * @return the projPos2
	 */
	@Override
	public Point2D getProjPos2() {
		return projPos2;
	}

	/**
	 * @param projPos2 the projPos2 to set
	 */
	@Override
	public void setProjPos2(Point2D projPos2) {
		this.projPos2 = projPos2;
	}

	/**
	 * @return the comp1
	 */
	@Override
	public Competitor getComp1() {
		return comp1;
	}

	/**
	 * @param comp1 the comp1 to set
	 */
	@Override
	public void setComp1(Competitor comp1) {
		// Clearing the competitor clears mark1's projected position too.
		this.comp1 = comp1;
		if(comp1 == null) {
			this.setProjPos1(null);
		}
	}

	/**
	 * @return the comp2
	 */
	@Override
	public Competitor getComp2() {
		return comp2;
	}

	/**
	 * @param comp2 the comp2 to set
	 */
	@Override
	public void setComp2(Competitor comp2) {
		this.comp2 = comp2;
		if(comp2 == null) {
			this.setProjPos2(null);
		}
	}

	@Override
	public void drawMarker(Point2D posInPix, Graphics2D whatToDrawOn) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Color getColor() {
		return null;
	}

	@Override
	public void setColor(Color color) {
		// do nothing
	}

	@Override
	public UUID getUUID() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public Dimension getSize(double scaleX) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setUUID(UUID u) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public IMarker colorClone() {
		// Returns the same instance rather than a copy.
		return this;
	}

	/**
	 * @return the circleRadiusMeters
	 */
	@Override
	public double getCirleRadiusMeters() {
		return circleRadiusMeters;
	}

	/**
	 * @return the isNextMark
	 */
	@Override
	public boolean isIsNextMark() {
		return isNextMark;
	}

	/**
	 * @param isNextMark the isNextMark to set
	 */
	@Override
	public void setIsNextMark(boolean isNextMark) {
		this.isNextMark = isNextMark;
	}

	/**
	 * @return the isCurrentMark
	 */
	@Override
	public boolean isIsCurrentMark() {
		return isCurrentMark;
	}

	/**
	 * @param isCurrentMark the isCurrentMark to set
	 */
	@Override
	public void setIsCurrentMark(boolean isCurrentMark) {
		this.isCurrentMark = isCurrentMark;
	}

}

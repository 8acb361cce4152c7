/*
 * Draws a raster icon as a map marker at a GPS position, scaling it to a real-world size and
 * optionally rotating it by heading. Settings come from setters or from readParams, which reads
 * keys under a prefix and loads the icon. setMarkerIcon anchors the icon at its centre unless
 * setCenter was called first. drawMarker turns the position into a view point through the canvas's
 * projection-to-view transform and keeps it in the reused view field, which getView returns. A
 * ColorMarkerFactory, when set, supplies recoloured icons or whole markers.
 */
package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.net.URL;
import java.util.UUID;

import javax.swing.ImageIcon;

public class MarkerRasterImage implements IMarker {

	private static final Logger logger = Logger.getLogger(MarkerRasterImage.class);
	public static final double deg2rad=Math.PI/180;
	private UUID uuid;
	private ImageIcon icon=null;
	private boolean directional=false;
	/**
	 * Ground size of one icon pixel; zero means the icon is drawn at native pixel size whatever
	 * the map zoom.
	 */
	private double metersPerPixel=0;
	/**
	 * Lower bound on the drawing scale, where zero means no bound; minScaleTv plays the same role
	 * when tv is set.
	 */
	private double minScale=0;
	private double minScaleTv=0;
	/**
	 * Set by the four-argument drawMarker and kept for later three-argument calls.
	 */
	private boolean tv=false;
	private Color color=null;
	private ColorMarkerFactory colorMarkerFactory=null;
	private int centerX;
	private int centerY;
	/**
	 * Once true, setMarkerIcon no longer moves the anchor to the icon centre.
	 */
	private boolean centerSet=false;
	/**
	 * Reused on each draw so no point is allocated per marker; after a draw it holds that marker's
	 * position in view coordinates.
	 */
	private Point2D.Double view=null;
	
	
		
	public MarkerRasterImage() {
		view = new Point2D.Double();
	}

	public void setCenter(int x, int y){
		centerSet=true;
		centerX=x;
		centerY=y;
	}

	public int getCenterx() {
		return centerX;
	}

	
	public int getCentery() {
		return centerY;
	}

	public void drawMarker(GPSPos pos,Graphics2D g2, MTMapCanvas mtMapCanvas,boolean tv) {
		this.tv=tv;
		drawMarker(pos, g2, mtMapCanvas);
	}
		
	public void drawMarker(GPSPos pos,Graphics2D g2, MTMapCanvas mtMapCanvas) {
		AffineTransform tr=null;
		AffineTransform s_t=mtMapCanvas.getProjToViewTransform();
		s_t.transform(pos.proj, view);
		double scale=1;
		if(metersPerPixel!=0){
			// Example: an icon at 2 m per pixel on a view at 4 m per pixel gives scale 0.5; with
			// minScale 0.8 the scale is raised to 0.8.
			scale=metersPerPixel/mtMapCanvas.getViewMetersPerPixel();
			if(!tv && minScale!=0 && scale<minScale) scale=minScale;
			if(tv && minScaleTv!=0 && scale<minScaleTv) scale=minScaleTv;
		}
		// Scales about the origin, then shifts so the anchor pixel lands on the view point; an
		// anchor at x=16 with scale 0.5 is shifted left by 8.
		tr = new AffineTransform(scale, 0, 0, scale,view.x-centerX*scale, view.y-centerY*scale );
		if(this.directional){
			AffineTransform rn = new AffineTransform();
			// Heading in degrees is converted to radians and the map rotation is added; the turn
			// is about the view point. preConcatenate applies it after scaling and placement.
			rn.setToRotation(pos.direction*deg2rad+mtMapCanvas.getMapRotation(),  view.x, view.y );
			tr.preConcatenate(rn);
		}
		g2.drawImage(icon.getImage(), tr, null);
	}



	public void drawMarker(Point2D loc,Graphics2D g2) {
		Image img=icon.getImage();
		g2.drawImage(img, (int)(loc.getX()-img.getWidth(null)/2),(int)(loc.getY()-img.getWidth(null)/2), null);
	}


	public UUID getUUID() {
		return uuid;
	}
	
	public void setUUID(UUID uuid) {
		this.uuid=uuid;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		if(this.color==color) return;
		// Needs colorMarkerFactory to be set; the icon is rebuilt only when a different Color
		// reference is passed.
		this.icon=colorMarkerFactory.createColorIcon(color);
		this.color=color;
	}
	
	public MarkerRasterImage newColorMarker(Color color){
		if (this.color.equals(color)) return this;
		if (colorMarkerFactory==null ) return this;
		return colorMarkerFactory.createColorMarker(color);
	}

	public ImageIcon getMarkerIcon() {
		return icon;
	}


	public void setMarkerIcon(ImageIcon icon) {
		this.icon = icon;
		if(icon==null) return;
		// An anchor set through setCenter or the centeron key survives icon changes; otherwise a
		// 32x20 icon is anchored at (16,10).
		if(!centerSet){
			centerX=icon.getIconWidth()/2;
			centerY=icon.getIconHeight()/2;
		}
	}


	public boolean isDirectional() {
		return directional;
	}


	public void setDirectional(boolean directional) {
		this.directional = directional;
	}


	public void setMetersPerPixel(double metersPerPixel) {
		this.metersPerPixel=metersPerPixel;
	}


	public double getMetersPerPixel() {
		return metersPerPixel;
	}


	public double getMinScale() {
		return minScale;
	}


	public void setMinScale(double minScale) {
		this.minScale = minScale;
	}

	
	@Override
	public void readParams(ClientParameters cp, String prefix) {
		readParams(cp, prefix, false);		
	}
	
	@Override
	public void readParams(ClientParameters cp, String prefix, boolean tv) {
		logger.debug("Marker reading: "+prefix);
		uuid = cp.getParameterUUID(prefix+"uuid");
		// An icon that is already set wins; with tv, the imageTv URL replaces the image URL.
		if(icon==null){
			URL u=cp.getParameterURL(prefix+"image");
			if (tv) u=cp.getParameterURL(prefix+"imageTv");
			setMarkerIcon(MapLayerRasterMap.loadImage(u, null));
		}
		if(cp.isParameter(prefix+"directional")){
			this.directional=cp.getParameterBoolean(prefix+"directional");
		}
		if(cp.isParameter(prefix+"metersperpixel")){
			this.metersPerPixel=cp.getParameterDouble(prefix+"metersperpixel");
		}
		if(cp.isParameter(prefix+"minscale")){
			this.minScale=cp.getParameterDouble(prefix+"minscale");
		}
		if(cp.isParameter(prefix+"minscaletv")){
			this.minScaleTv=cp.getParameterDouble(prefix+"minscaletv");
		}
		// When no tv bound is given, it falls back to minScale.
		if (this.minScaleTv==0) this.minScaleTv=this.minScale;
		

		
		// Expects two integers such as "16,31"; any other form is ignored and the anchor stays as
		// it was.
		if(cp.isParameter(prefix+"centeron")){
			String t= cp.getParameter(prefix+"centeron");
			String[] sp=t.split(",");
			if (sp.length==2){
				try{
					int x =Integer.parseInt(sp[0]); 
					int y =Integer.parseInt(sp[1]); 
					logger.debug("setCenter:("+x+","+y+")");
					this.setCenter(x, y);
				} catch (NumberFormatException e) {
				}  
			}
		}
	}


	public ColorMarkerFactory getColorMarkerFactory() {
		return colorMarkerFactory;
	}


	public void setColorMarkerFactory(ColorMarkerFactory colorMarkerFactory) {
		this.colorMarkerFactory = colorMarkerFactory;
	}


	@Override
	public MarkerRasterImage clone(){
		MarkerRasterImage m=new MarkerRasterImage();
		m.setMarkerIcon(this.icon);
		// The factory must be in place before setColor, which calls it to build a recoloured icon
		// that replaces the copied one whenever a color is set.
		m.setColorMarkerFactory(this.colorMarkerFactory);
		m.setColor(this.color);
		m.setDirectional(this.isDirectional());
		m.setMetersPerPixel(this.getMetersPerPixel());
		m.setMinScale(this.getMinScale());
		m.setUUID(this.getUUID());
		// Copying the anchor marks it as explicit on the clone, so later icon changes keep it.
		m.setCenter(this.getCenterx(), this.getCentery());
		m.setMinScaleTv(this.getMinScaleTv());
		return m;
	}


	public Point2D.Double getView() {
		return view;
	}


	public Dimension getSize(double metersPerPixel2) {
		// Gives a square from the larger icon side, using drawMarker's scale bounded by minScale
		// only; a 40 px icon at scale 0.5 gives 20x20.
		int size = icon.getIconHeight();
		if (icon.getIconWidth()>size) size = icon.getIconWidth();
		double scale=1;
		if(metersPerPixel!=0){
			scale=metersPerPixel/metersPerPixel2;
			if(minScale!=0 && scale<minScale) scale=minScale;
		}
		size = (int) (size * scale);
		return new Dimension(size, size);
	}


	@Override
	public IMarker colorClone() {
		// Builds a blue marker through the factory; without a factory this marker itself is
		// returned.
		if (colorMarkerFactory != null){
			Color c = Color.BLUE;
			return colorMarkerFactory.createColorMarker(c);
		}
		return this;
	}


	public double getMinScaleTv() {
		return minScaleTv;
	}


	public void setMinScaleTv(double minScaleTv) {
		this.minScaleTv = minScaleTv;
	}

}

/*
 * Holds the view state of a map panel, which is a projection, a center kept as both geographic and
 * projected coordinates, a meters-per-pixel scale and a rotation, and turns it into an affine
 * transform from projection coordinates to panel pixels. Each setter that changes center, scale or
 * rotation rebuilds that transform. Painting draws the layers flagged static once into an
 * off-screen image and reuses it until size, center, scale, rotation or an explicit reset
 * invalidates it; the other layers are drawn directly every time. setVisibleArea computes a target
 * view and starts a timed translucent overlay that paintComponent advances and finishes.
 */
package com.cydanex.client.gui;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.map.IMapLayer;
import com.cydanex.map.IMapProj;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;

/**
 *  Class for drawing a base layer for a map. Contains information about the
 *	coordinate space (projection, units/pixel, etc.)
 */

public class MTMapCanvas extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener 
{
	private static final Logger logger = Logger.getLogger(MTMapCanvas.class);

	// Fields
	protected AffineTransform projToView;

	/**
	 * Kept in ascending Z order by addMapLayer, so within the static group and within the dynamic
	 * group lower Z is drawn first and higher Z on top.
	 */
	protected	LinkedList<IMapLayer> mapLayers = new LinkedList<IMapLayer> ();
	private 	final IMapProj mapProj;
	protected 	Point2D gpsCenter;
	protected 	Point2D projCenter;
	/**
	 * Optional clamp bounds in projection coordinates, set by setViewGeoRect: NW gives the minimum
	 * X and maximum Y, SE the maximum X and minimum Y; null leaves that side unbounded.
	 */
	protected	Point2D viewProjNW = null;
	protected	Point2D viewProjSE = null;
	private		boolean noWeather = false;

	/**
	 * Projection units per screen pixel, kept within metersPerPixelMin..metersPerPixelMax by
	 * setViewMetersPerPixel.
	 */
	protected	double metersPerPixel = 1.0;
	protected	double metersPerPixelMax = 1000.0;
	protected	double metersPerPixelMin = 0.2;
	private		double mapRotation = 0.0;
	private		boolean autoProduce = false;
	private		int timemode;
	private		long timevalms;
	private		Competitor compFollow = null;
	private		MTTimer  mtTimer;

	/**
	 * Snapshot of the values the static layer image was last rendered with; paintComponent
	 * compares against them to decide whether to re-render it.
	 */
	private int cachedHeight = 0, cachedWidth = 0;
	private Point2D cachedProjCenter = new Point2D.Double(0, 0);
	private double cachedMetersPerPixel = 0;
	protected double oldRotation = 0;

	private BufferedImage staticLayerImage = null;
	/**
	 * Set by resetStaticLayer and cleared with getAndSet in paintComponent, so each reset is
	 * consumed by one repaint.
	 */
	private AtomicBoolean staticLayerDirty = new AtomicBoolean();

	/**
	 * Zoom overlay rectangle in projection coordinates, computed by setVisibleArea and mapped to
	 * screen points on each paint while the overlay runs.
	 */
	private double zoomMinX, zoomMaxX, zoomMinY, zoomMaxY;
	private Point2D targetGpsCenter;
	private double targetMetersPerPixel;
	/**
	 * Start of the running zoom overlay in epoch milliseconds; 0 means none is running.
	 * zoomChangeTime is its length, 3000 ms by default.
	 */
	private long zoomStartTime = 0;
	private boolean zoomingOut = false;
	private long zoomChangeTime = 3000;

	public MTMapCanvas (IMapProj proj) 
	{
		super();
		this.mapProj = proj;
		this.gpsCenter = new Point2D.Double();
		// The view starts centered on geographic (0,0).
		this.projCenter = mapProj.geoToProj(gpsCenter);

	}
	
	public MTMapCanvas (IMapProj proj, MTTimer mtTimer) 
	{
		this(proj);
		this.mtTimer = mtTimer;
	}
	
	//---------------------------------------------------------------------------
	//	the map rotation is specified in radians.
	//	0 = no rotation
	public void setMapRotation(double rotation)
	{
		this.mapRotation = rotation;
		calcProjToViewTransform();
	}
	
	public double getMapRotation()
	{
		return this.mapRotation;
	}
	
	/**
	 * Inverts the current transform to map a panel pixel to projection coordinates, then converts
	 * to geographic. If the transform cannot be inverted, the stack trace is printed and the
	 * untouched point (0,0) is converted instead.
	 */
	public Point2D getViewToGeo(Point2D viewPoint)
	{
		Point2D.Double projPoint = new Point2D.Double();
		try {
			this.getProjToViewTransform().inverseTransform(viewPoint, projPoint);
		} catch (NoninvertibleTransformException e) {
			e.printStackTrace();
		}
		return this.getMapProj().projToGeo(projPoint);
	}
	
	// Assume geographic coords, in radians.
	public void setViewGPSCenter (Point2D gpsCenter) 
	{
		this.gpsCenter = gpsCenter;
		projCenter = getMapProj().geoToProj(this.gpsCenter);
		double newX = projCenter.getX();
		double newY = projCenter.getY();
		boolean withinBounds = true;

		// Clamp the projected center into the optional bounds. Projection Y grows northward, so NW
		// limits Y from above and SE from below.
		if (viewProjNW != null) 
		{
			if (newX < viewProjNW.getX()) 
			{
				withinBounds = false;
				newX = viewProjNW.getX();
			}

			if (newY > viewProjNW.getY()) 
			{
				withinBounds = false;
				newY = viewProjNW.getY();
			}
		}
		if (viewProjSE != null) 
		{
			if (newX > viewProjSE.getX()) 
			{
				withinBounds = false;
				newX = viewProjSE.getX();
			}

			if (newY < viewProjSE.getY()) 
			{
				withinBounds = false;
				newY = viewProjSE.getY();
			}	
		}
		
		// gpsCenter is recomputed only when clamping moved the point, so it stays consistent with
		// projCenter, which here is the new object returned by geoToProj.
		if (withinBounds == false) 
		{
			projCenter.setLocation(newX, newY);
			this.gpsCenter = getMapProj().projToGeo(projCenter);

		}
		
		calcProjToViewTransform();
		repaint();
	}
	
	/**
	 * Takes center in degrees and worldCoords in projection coordinates, since the points go
	 * straight through the transform. It temporarily recenters on the target and records each
	 * point's distance from the panel center as a fraction of the half-width or half-height. It
	 * keeps the largest fraction as highestView, then restores the old center.
	 */
	public void setVisibleArea (Point2D center, Point2D[] worldCoords, boolean immediate) 
	{
		Point2D oldGpsCenter = getViewGPSCenter();
		this.setViewGPSCenter(IMapProj.toRadians(center));
		this.targetGpsCenter = IMapProj.toRadians(center);

		// If worldCoords is empty, this stays at the smallest positive double, so the target scale
		// is raised to metersPerPixelMin.
		double highestView = Double.MIN_VALUE;
		
		for (int t = 0; t < worldCoords.length; t++) 
		{
			Point2D p = worldCoords[t];

			Point2D cs = new Point2D.Double();
			this.getProjToViewTransform().transform(p, cs);
			Point2D center0 = new Point2D.Double (cs.getX()-this.getWidth()/2.0,cs.getY()-this.getHeight()/2.0);

			// Example: on an 800 px wide panel, a point at x = 700 px gives |700 - 400| / 400 =
			// 0.75.
			double x = Math.abs(center0.getX()) / (this.getWidth()/2.0);
			if (x > highestView) 
			{
				highestView = x;
			}

			double y = Math.abs(center0.getY()) / (this.getHeight()/2.0);
			if (y > highestView) 
			{
				highestView = y;
			}
		}
		
		this.setViewGPSCenter(oldGpsCenter);
		
		// Example: at 2 m/px with highestView 1.5, the target is 3 m/px, which puts the farthest
		// point exactly on the panel edge.
		this.targetMetersPerPixel = this.getViewMetersPerPixel() * highestView;

		if (immediate) 
		{
			this.setViewGPSCenter(this.targetGpsCenter);
			this.setViewMetersPerPixel(this.targetMetersPerPixel);
		} 
		else if (highestView < 1)
		{
			// Zooming in: the view keeps its old center and scale while the overlay runs, and
			// paintComponent jumps to the target when the time is up. The rectangle is the current
			// viewport extent times highestView, centered on the target.
			this.zoomingOut = false;
			this.zoomStartTime = new Date().getTime();
			// Calculate the viewport in local coordinate space
			try {
				AffineTransform inverse = this.getProjToViewTransform().createInverse();
				Point2D nw = new Point2D.Double();
				Point2D se = new Point2D.Double();
				inverse.transform(new Point2D.Double(0, 0), nw);
				inverse.transform(new Point2D.Double(this.getWidth(), this.getHeight()), se);

				// Viewport extent comes from the inverse-mapped panel corners and is shrunk by
				// highestView, e.g. 1600 units at 0.5 gives 800.
				double width = (se.getX() - nw.getX()) * highestView;
				double height = (se.getY() - nw.getY()) * highestView;

				Point2D newCenter = this.getMapProj().geoToProj(this.targetGpsCenter);
				zoomMinX = newCenter.getX() - (width / 2.0);
				zoomMaxX = newCenter.getX() + (width / 2.0);
				zoomMinY = newCenter.getY() - (height / 2.0);
				zoomMaxY = newCenter.getY() + (height / 2.0);
			} 
			catch (Exception e) 
			{	
				e.printStackTrace();
			}
		} 
		else 
		{
			// Zooming out: the rectangle is the current viewport around the old center, and the
			// view switches to the target at once below, so the overlay fades around where the old
			// view now sits.
			this.zoomingOut = true;
			this.zoomStartTime = new Date().getTime();
			// Calculate the viewport in local coordinate space
			try {
				AffineTransform inverse = getProjToViewTransform().createInverse();
				Point2D nw = new Point2D.Double();
				Point2D se = new Point2D.Double();
				inverse.transform(new Point2D.Double(0, 0), nw);
				inverse.transform(new Point2D.Double(this.getWidth(), this.getHeight()), se);

				double width = (se.getX() - nw.getX());
				double height = (se.getY() - nw.getY());

				Point2D newCenter = getMapProj().geoToProj(oldGpsCenter);
				zoomMinX = newCenter.getX() - (width / 2.0);
				zoomMaxX = newCenter.getX() + (width / 2.0);
				zoomMinY = newCenter.getY() - (height / 2.0);
				zoomMaxY = newCenter.getY() + (height / 2.0);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();

			}
			this.setViewGPSCenter(this.targetGpsCenter);
			this.setViewMetersPerPixel(this.targetMetersPerPixel);
		}
	}

	public int getMapX() 
	{
		return getX();
	}
	
	public int getMapY()
	{
		return getY();
	}

	public int getMapWidth()
	{
		return getWidth();
	}

	public int getMapHeight()
	{
		return getHeight();
	}

	public Rectangle getMapBounds()
	{
		return new Rectangle (getMapX(), getMapY(), getMapWidth(), getMapHeight());
	}
	
	/**
	 * Applies the same clamp as setViewGPSCenter to a projected point. projCenter is updated in
	 * place, so any holder of the object returned by getViewProjCenter sees the change.
	 */
	public void setViewProjCenter (Point2D projCenter) 
	{
		double projX = projCenter.getX();
		double projY = projCenter.getY();
		
		if (viewProjNW != null) 
		{
			if (projX < viewProjNW.getX()) projX = viewProjNW.getX();
			if (projY > viewProjNW.getY()) projY = viewProjNW.getY();
		}

		if (viewProjSE != null) 
		{
			if (projX > viewProjSE.getX()) projX = viewProjSE.getX();
			if (projY < viewProjSE.getY()) projY = viewProjSE.getY();
		}
		
		this.projCenter.setLocation(projX, projY);
		this.gpsCenter = getMapProj().projToGeo(this.projCenter);
		
		calcProjToViewTransform();
		repaint();
	}

	public Point2D getViewProjCenter() 
	{
		return projCenter;
	}
	
	public Point2D getViewGPSCenter()
	{
		return gpsCenter;
	}
	
	public void setViewGeoRect(Point2D geoNW, Point2D geoSE) 
	{
		// Corners are given in degrees and stored projected; they apply only from the next center
		// change and do not move the current center.
		viewProjNW =  getMapProj().geoToProj(IMapProj.toRadians(geoNW));
		viewProjSE =  getMapProj().geoToProj(IMapProj.toRadians(geoSE));
	}
	
	// Set meters per screen pixel
	public void setViewMetersPerPixel(double mpp) 
	{
		// Out-of-range values are clamped, e.g. 5000 becomes 1000 and 0.05 becomes 0.2.
		metersPerPixel = mpp;
		if (metersPerPixel > metersPerPixelMax) 
		{
			metersPerPixel = metersPerPixelMax;
		}
		if (metersPerPixel < metersPerPixelMin) 
		{
			metersPerPixel = metersPerPixelMin;
		}
		calcProjToViewTransform();
		repaint();
	}
	
	public double getViewMetersPerPixel()
	{
		return metersPerPixel;
	}

	public Extent getViewProjExtent () 
	{
		// Returns a projected rectangle around the center spanning 1.1 times the panel in each
		// direction (0.55 per side), ignoring rotation; e.g. an 800 px width at 2 units/px gives
		// cx ± 880.
		double cx = projCenter.getX();
		double cy = projCenter.getY();
		int w = this.getWidth();
		int h = this.getHeight();
		
		double mpp = 0.55 * this.metersPerPixel; 
		return new Extent (cx - (mpp*w), cx + (mpp*w), cy - (mpp*h), cy + (mpp*h));
	}

	public AffineTransform getProjToViewTransform() 
	{
		return projToView;
	}
	
	protected void setProjToViewTransform (AffineTransform viewXform)
	{
		projToView = viewXform;
	}

	public IMapProj getMapProj()
	{
		return mapProj;
	}

	protected synchronized void calcProjToViewTransform() 
	{
		// In effect, a projected point is shifted so the center sits at the origin, scaled to
		// pixels with Y flipped (north up, screen Y down), rotated, then moved to the panel
		// center. Example at rotation 0, 2 units/px, 800x600 panel and center (1000,5000): point
		// (1100,5000) maps to (450,300). The transform uses the current panel size, so it must be
		// rebuilt after a resize, which paintComponent does.
		AffineTransform proj2view;
		double focusScale = 1/this.metersPerPixel;
		proj2view = new AffineTransform();
		proj2view.translate(0.5*this.getWidth(), 0.5*this.getHeight());
		proj2view.rotate(this.getMapRotation());
		proj2view.scale(focusScale, -focusScale);
		proj2view.translate(-projCenter.getX(), -projCenter.getY());
		this.projToView = proj2view;
	}

	//===========================================================

	public void timeChanged(int timemode, long newTime)
	{
		// Only records the time and does not repaint, unlike update(int,long).
		this.timemode = timemode;
		this.timevalms = newTime;
	}
	
	public void update(int timemode, long newTime)
	{
		this.timemode = timemode;
		this.timevalms = newTime;
		update();
	}

	public void update()
	{
		// When following a competitor with a known position at the current time, recentering
		// already repaints, so the method returns early; otherwise it just repaints.
		if (this.compFollow != null)
		{
			GPSPos gpsPos = compFollow.getCurrentGPS(compFollow.getClockTimeFromTimeVal(this.timemode, this.timevalms));
			if (gpsPos != null)
			{
				setViewGPSCenter(IMapProj.toRadians(gpsPos.geo));
				return;
			}
		}
		repaint();
	}

	public void viewZoomStart (double newScale) 
	{
	}

	public void viewZoomStop() 
	{
	}

	public void viewPanStart (double newX, double newY) 
	{
	}

	public void viewPanStop() 
	{
	}

	public void addMapLayer(IMapLayer newMapLayer) 
	{
		// Inserts before the first layer with a strictly greater Z order, so equal Z orders keep
		// insertion order. After next() returns that layer, previous() steps back so add() lands
		// in front of it. If none is greater, the iterator sits at the end and the layer is
		// appended. Example: Z orders 1,3,5 plus a new 3 gives 1,3,3(new),5.
		ListIterator<IMapLayer> t = mapLayers.listIterator();
		boolean inserted = false;
		while (t.hasNext()) 
		{
			IMapLayer testLayer = t.next();
			if (testLayer.getZOrder() > newMapLayer.getZOrder()) 
			{
				inserted = true;
				break;
			}
		}
		
		if (inserted && t.hasPrevious()) 
		{
			t.previous();
		}
		t.add(newMapLayer);
	}

	public void removeMapLayer(IMapLayer oldLayer) 
	{
		mapLayers.remove(oldLayer);
	}	
	
	public void resetStaticLayer() 
	{
		// Forces the static layers to be redrawn on the next paint even when the view is
		// unchanged.
		staticLayerDirty.set(true);
	}

	@Override
	public void paintComponent (Graphics g) 
	{
		Graphics2D g2 = (Graphics2D) g;
		super.paintComponent(g);
		
		// Rebuild the static image when the reset flag is set, on the first paint, or when size,
		// rotation, scale or center differs from the snapshot. The flag is tested first, so
		// getAndSet always runs and clears it.
		if( 	this.staticLayerDirty.getAndSet(false) ||
				this.staticLayerImage == null ||
				this.cachedHeight != this.getHeight() ||
				this.cachedWidth != this.getWidth() ||
				this.oldRotation != this.getMapRotation() ||
				this.cachedMetersPerPixel != this.metersPerPixel ||	
				!this.cachedProjCenter.equals(projCenter)) 
		{
			this.staticLayerImage = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_ARGB);
			// setLocation copies the coordinates, so later in-place changes to projCenter are
			// still detected.
			this.cachedProjCenter.setLocation(this.projCenter);
			this.cachedMetersPerPixel = this.metersPerPixel;
			this.cachedHeight = this.getHeight();
			this.cachedWidth = this.getWidth();
			this.oldRotation = this.getMapRotation();
			
			Graphics2D bufg2 = staticLayerImage.createGraphics();

			bufg2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
			bufg2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			bufg2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			bufg2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			bufg2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

			// Recalculated here so static layers draw with the transform for the current panel
			// size.
			calcProjToViewTransform();
			for (IMapLayer curLayer : mapLayers) 
			{
				if (curLayer.isStatic()) 
				{
					curLayer.drawMapLayer(bufg2, this);
				}
			}
			
		}
		// Speed hints for blitting the cached image; quality hints are restored below for the
		// dynamic layers.
		g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g2.drawImage(staticLayerImage, null, 0, 0);
				

		calcProjToViewTransform();
		g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

		for (IMapLayer curLayer : mapLayers) 
		{
			// Each dynamic layer is guarded separately, so one failing layer is logged and the
			// rest still draw.
			try {
				if (!curLayer.isStatic()) 
				{
					curLayer.drawMapLayer(g2, this);
				}
			} catch (Exception e) 
			{
				logger.error("Error drawing maplayer: " + curLayer.getClass(), e);
			}
		}
		
		// Do zoom effect if required
		if (this.zoomStartTime > 0)
		{
			// Overlay finished: a zoom-in applies the target view now, while a zoom-out already
			// applied it in setVisibleArea.
			if (this.getZoomChangeTime() < (new Date().getTime() - this.zoomStartTime))
			{
				// We've finished with the zoom sequence..
				if (!this.zoomingOut) 
				{
					this.setViewGPSCenter(this.targetGpsCenter);
					this.setViewMetersPerPixel(this.targetMetersPerPixel);
				}
				this.zoomStartTime = 0;
			}
			else
			{
				// Alpha ramps from 0 to 150 over zoomChangeTime when zooming in, and from 150 to 0
				// when zooming out; e.g. 1500 ms into 3000 gives 0.5 and alpha 75 either way.
				double pctComplete = (double)(new Date().getTime() - this.zoomStartTime)/ (double)this.getZoomChangeTime();
				int alpha = new Double(pctComplete * 150.0).intValue();
				
				if (this.zoomingOut) alpha = 150 - alpha;
				
				Color c = new Color(255,255,255,alpha);
				
				// The rectangle corners are mapped through the current transform on each frame,
				// and translucent white polygons are filled between the panel edges and those
				// corners.
				Point2D nw = new Point2D.Double();
				this.getProjToViewTransform().transform(new Point2D.Double(this.zoomMinX, this.zoomMinY), nw);
				Point2D se = new Point2D.Double();
				this.getProjToViewTransform().transform(new Point2D.Double(this.zoomMaxX, this.zoomMaxY), se);
				
				int[] xpNW = { 0, 						 0, 							(int)se.getX(), (int)se.getX(), this.getWidth(), this.getWidth(), 0 };
				int[] ypNW = { 0, (int)nw.getY(), (int)nw.getY(), this.getHeight(), this.getHeight(), 0, 0 };
				g2.setColor(c);
				g2.fillPolygon(xpNW, ypNW, xpNW.length);
				
				int[] xp = { 0, (int)nw.getX(), (int)nw.getX(), (int)se.getX(), (int)se.getX(), 0, 0 };
  				int[] yp = {  (int)nw.getY(), (int)nw.getY(), (int)se.getY(), (int)se.getY(), getHeight(), getHeight(), (int)nw.getY() };

  				g2.fillPolygon(xp, yp, xp.length);			
  			}

		}
	}


	/** Handle the MouseListener events */

	public void mouseClicked (MouseEvent e) 
	{
	}
	
	public void mousePressed(MouseEvent e) 
	{
	}
	public void mouseReleased(MouseEvent e) 
	{
	}
	public void mouseEntered(MouseEvent e) 
	{
	}
	public void mouseExited(MouseEvent e) 
	{
	}
	
	public void mouseDragged(MouseEvent e) 
	{
	}

	public void mouseMoved(MouseEvent e)
	{
	}
	
	public void mouseWheelMoved(MouseWheelEvent e) 
	{
	}

	public int getTimemode()
	{
		return timemode;
	}

	public void setTimemode(int timemode)
	{
		this.timemode = timemode;
	}

	public long getTimevalms() 
	{
		return timevalms;
	}
	
	public long getWeatherTime() 
	{
		// mtTimer is set only by the two-argument constructor.
		return getMtTimer().getWeatherTime();
	}
	
	public void setTimevalms(long timevalms)
	{
		this.timevalms = timevalms;
	}

	public Competitor getCompFollow()
	{
		return compFollow;
	}

	public void setCompFollow(Competitor compFollow) 
	{
		this.compFollow = compFollow;
	}

	public boolean isNoWeather() 
	{
		return this.noWeather;
	}
	
	public void setNoWeather(boolean noWeather) 
	{
		this.noWeather = noWeather;
	}

	public MTTimer getMtTimer() 
	{
		return mtTimer;
	}
	
	public boolean isAutoProduce() 
	{
		return this.autoProduce;
	}
	
	public void setAutoProduce(boolean autoProduce) 
	{
		this.autoProduce = autoProduce;
	}

	/**
	 * Length of the zoom overlay in milliseconds; paintComponent reads it on every frame, so a
	 * change affects an overlay already running.
	 */
	public long getZoomChangeTime() {
		return zoomChangeTime;
	}

	public void setZoomChangeTime(long zoomChangeTime) 
	{
		this.zoomChangeTime = zoomChangeTime;
	}

}

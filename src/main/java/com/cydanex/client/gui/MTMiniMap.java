/*
 * Shows an overview map beside a main canvas and lets the user move that canvas by dragging on it.
 * Each paint takes the four corners of the main canvas's map area, turns them into this map's
 * pixels, and draws the result as a tinted polygon. When that polygon is tiny, a crosshair is
 * drawn instead. Pressing the mouse copies the polygon into a selection, dragging moves the
 * selection, and releasing recentres the main canvas on the pointer. A toggle button in a 21-pixel
 * top bar collapses the panel to its bar and expands it again. readParams adds layers, a view
 * rectangle and an optional marker layer.
 */
package com.cydanex.client.gui;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.map.IMapLayer;
import com.cydanex.client.map.IMarker;
import com.cydanex.client.map.MapLayerOneMarker;
import com.cydanex.map.IMapProj;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.UUID;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class MTMiniMap extends MTMapCanvas {
	private static final Logger log = Logger.getLogger(MTMiniMap.class);

	/**
	 * The alpha of 0.1 keeps the map visible under the view polygon.
	 */
	private static final Color viewFillColor = new Color(0.0f, 0.0f, 1.0f, 0.1f);
	private static final Color viewBorderColor = new Color(0.0f, 0.0f, 0.75f);

	/**
	 * Rebuilt on every paint in this panel's pixel coordinates. It starts as an empty rectangle,
	 * so a press before the first paint still has a shape to copy.
	 */
	private Shape viewShape = new Rectangle();
	/**
	 * Non-null only between a mouse press and its release, and drawn in yellow.
	 */
	private Shape selectionShape = null;

	private MTCanvas mainCanvas;
	/**
	 * Projected height divided by projected width of the view rectangle. setMySize uses it to fit
	 * the panel to the map.
	 */
	private double aspectRatio;

	private JPanel topBar;
	/**
	 * Set only in setMySize. maxmincalled reads it, so setMySize must run before the toggle is
	 * used.
	 */
	private Dimension expandedSize;
	private boolean minimized = false;

	/**
	 * Create a new MiniMap with the specified map projection and showing the specified main map canvas.
	 * @param mapProj Map projection that the mini map should be in.
	 * @param mainCanvas The main map canvas to be represented.
	 */
	public MTMiniMap(IMapProj mapProj, MTCanvas mainCanvas) {
		super(mapProj);

		this.mainCanvas = mainCanvas;

		// Default rectangle, so that aspectRatio and the transform are defined before readParams
		// supplies a real one.
		this.setViewGeoRect(new Point2D.Double(-10.0, 10.0), new Point2D.Double(10.0, -10.0));
		setPreferredSize(new Dimension(100, 100));
		addMouseListener(this);
		addMouseMotionListener(this);

		this.setLayout(new OverLayoutManager(0));

	    OverLayoutManager overLayout = new OverLayoutManager(0);
    	topBar = new MTTopBar(overLayout);
        topBar.setBackground(Color.BLACK);
        topBar.setPreferredSize(new Dimension(1000, 21));
        topBar.setMinimumSize(new Dimension(10, 21));
        topBar.add(new JLabel(""));
        this.add(topBar, "North");

    	JLabel name = new JLabel("Overview");
    	name.setFont(new Font("Arial", Font.BOLD, 12));
    	name.setForeground(Color.WHITE);
    	topBar.add(name, "NorthWest");
    	name.setBorder(new EmptyBorder(3,5,0,0));

    	JToggleButton button = new JToggleButton();
	    button.setName("minmax");
	    button.setPreferredSize(new Dimension(15, 15));
	    button.setMinimumSize(new Dimension(15, 15));
	    button.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent e) {maxmincalled();}
		});
	    JPanel topRight = new JPanel(new GridLayout(1, 1));
	    topRight.setBorder(new EmptyBorder(4,0,0,3));
	    topRight.add(button);
	    topBar.add(topRight, "NorthEast");

	    this.setBorder(LineBorder.createBlackLineBorder());
	}
	
	@Override
	public int getMapY() {
		// The map area starts below the 21-pixel top bar, and getMapHeight subtracts the same
		// strip.
		return 21;
	}

	@Override
	public int getMapHeight() {
		return super.getHeight() - 21;
	}

	public void maxmincalled() {

		// Collapsing keeps the expanded width and sets the height to 25 pixels. Both branches then
		// revalidate and repaint the parent.
		if(minimized) {
			this.setSize(expandedSize.width, expandedSize.height);
			this.setPreferredSize(new Dimension(expandedSize.width, expandedSize.height));
			this.validate();
			this.getParent().paintComponents(getParent().getGraphics());
			((JPanel)this.getParent()).paintAll(getParent().getGraphics());
			minimized = false;
		} else {
			this.setSize(expandedSize.width, 25);
			this.setPreferredSize(new Dimension(expandedSize.width, 25));
			this.validate();
			this.getParent().paintComponents(getParent().getGraphics());
			((JPanel)this.getParent()).paintAll(getParent().getGraphics());
			minimized = true;
		}
	}

	public void setViewGeoRect (Point2D nw, Point2D se) {
		super.setViewGeoRect(nw, se);
		// For example, projected NW (0, 50) and SE (40, 30) give 20 / 40 = 0.5.
		aspectRatio = (viewProjNW.getY() - viewProjSE.getY()) / (viewProjSE.getX() - viewProjNW.getX());
	}

	@Override
	protected synchronized void calcProjToViewTransform() {
 		//Calculate optimal scaling for an on screen map of this size
		double w = getMapWidth(), h = getMapHeight();
		// Takes the smaller of the two fits so the whole rectangle shows. For example, a 100 by 79
		// map area over a 40 by 20 span gives min(2.5, 3.95) = 2.5, so the width fills and a
		// vertical margin is left.
		double scaling = Math.min(w / (viewProjSE.getX() - viewProjNW.getX()),
							h / (viewProjNW.getY() - viewProjSE.getY()));

		//Create the new Transform
		AffineTransform t = new AffineTransform();
        // Points pass through these steps in reverse order: the view is centred on the origin,
        // scaled with y flipped, rotated, and then moved to the centre of the map area.
        t.translate(0.5 * w + this.getMapX(), 0.5 * h + this.getMapY()); //Translate so zero in center of canvas rather that in top left corner
        t.rotate(getMapRotation()); //Apply map rotation
        t.scale(scaling, -scaling); //Calculate optimal scale for size of canvas, flipping the y axis
		t.translate(-0.5 * (viewProjNW.getX() + viewProjSE.getX()), -0.5 * (viewProjNW.getY() + viewProjSE.getY())); //Translate so that the center of the view is the origin

		//Set the local transform.
		setProjToViewTransform(t);
	}

	private static void drawCrosshair(Graphics2D g2, Rectangle bounds, Color color) {
		int centerX = bounds.x + (int)(bounds.width / 2);
		int centerY = bounds.y + (int)(bounds.height / 2);
		g2.setPaint(color);
		g2.fillRect(centerX - 15, centerY - 1, 30, 2);
		g2.fillRect(centerX - 1, centerY - 15, 2, 30);
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D)g;

		// Uses all four corners rather than a rectangle because a rotated main canvas, or this
		// map's rotation, can make the view outline non-axis-aligned.
		int nwX = mainCanvas.getMapX();
		int nwY = mainCanvas.getMapY();
		int seX = nwX + mainCanvas.getMapWidth();
		int seY = nwY + mainCanvas.getMapHeight();

		Point2D nw = getMapProj().geoToProj(mainCanvas.getViewToGeo(new Point2D.Double(nwX, nwY)));
		Point2D ne = getMapProj().geoToProj(mainCanvas.getViewToGeo(new Point2D.Double(seX, nwY)));
		Point2D se = getMapProj().geoToProj(mainCanvas.getViewToGeo(new Point2D.Double(seX, seY)));
		Point2D sw = getMapProj().geoToProj(mainCanvas.getViewToGeo(new Point2D.Double(nwX, seY)));
		// Transforms in place, overwriting the projected points with pixel positions.
		getProjToViewTransform().transform(nw, nw);
		getProjToViewTransform().transform(ne, ne);
		getProjToViewTransform().transform(se, se);
		getProjToViewTransform().transform(sw, sw);

		int[] xpoints = { (int)Math.round(nw.getX()), (int)Math.round(ne.getX()),
								(int)Math.round(se.getX()), (int)Math.round(sw.getX())};
		int[] ypoints = { (int)Math.round(nw.getY()), (int)Math.round(ne.getY()),
								(int)Math.round(se.getY()), (int)Math.round(sw.getY())};
        // Create the poly
        viewShape = new Polygon(xpoints, ypoints, 4);

        Rectangle bounds = viewShape.getBounds();
        // Below 4 pixels in either direction, which happens when the main canvas is zoomed far in,
        // a 30-pixel crosshair marks the centre instead. The selection gets the same treatment.
        if (bounds.width < 4 || bounds.height < 4) {
        	drawCrosshair(g2, bounds, viewBorderColor);

	        // Draw the selection rectangle if it has been made
			if (selectionShape != null) {
				Rectangle selectionBounds = selectionShape.getBounds();
				drawCrosshair(g2,  selectionBounds, Color.YELLOW);
			}
			return;
        }

		// Fill the shape
		g2.setPaint(viewFillColor);
		g2.fill(viewShape);

		// Draw a border around it
		g2.setPaint(viewBorderColor);
		g2.draw(viewShape);

		// Draw the selection rectangle if it has been made
		if (selectionShape != null) {
			g2.setPaint(Color.YELLOW);
			g2.draw(selectionShape);
		}
	}

	public void setMySize(int width, int height) {
		// Fits the map area to aspectRatio and then adds the bar back. For example, 200 by 221
		// gives a 200 by 200 area; with a ratio of 0.5, 200 > 100, so the height becomes 100 and
		// the total 121. Otherwise the width shrinks to height / ratio.
		height = height - 21;
		if(height > width * aspectRatio) {
			height = (int)Math.round(width * aspectRatio);
		} else {
			width = (int)Math.round(height / aspectRatio);
		}
		height = height + 21;
		expandedSize = new Dimension(width, height);

		// Resizes only when the fitted size differs from the current size. A collapsed panel keeps
		// its 25-pixel height but takes the new width.
		if(!this.getSize().equals(expandedSize)) {
			if(minimized) {
				this.setPreferredSize(new Dimension(expandedSize.width, 25));
				this.setSize(new Dimension(expandedSize.width, 25));
			} else {
				this.setPreferredSize(expandedSize);
				this.setSize(expandedSize);
			}
			topBar.setSize(expandedSize.width -8, 21);
			topBar.setPreferredSize(new Dimension(expandedSize.width -8, 21));
		}
	}

	/**
	 * Shifts the selection so that the centre of its bounding box, found with integer division,
	 * lands on the given pixel. Nothing happens if it is already there.
	 */
	private void moveSelectionCenter(int newCenterX, int newCenterY) {
		Rectangle bounds = selectionShape.getBounds();
		int oldCenterX = bounds.x + (int)(bounds.width / 2);
		int oldCenterY = bounds.y + (int)(bounds.height / 2);
		if (newCenterX != oldCenterX || newCenterY != oldCenterY) {
			AffineTransform panTranslate = new AffineTransform();
			panTranslate.translate(newCenterX - oldCenterX, newCenterY - oldCenterY);
			selectionShape = panTranslate.createTransformedShape(selectionShape);
		}
	}

	public void mousePressed(MouseEvent e) {
		// Every press, drag and release turns off the main canvas's autoProduce.
		mainCanvas.setAutoProduce(false);
		// An identity transform makes the selection a separate shape with the current view
		// outline.
		selectionShape = new AffineTransform().createTransformedShape(viewShape);
		moveSelectionCenter(e.getX(), e.getY());
		update();
	}

	public void mouseDragged(MouseEvent e) {
		mainCanvas.setAutoProduce(false);
		moveSelectionCenter(e.getX(), e.getY());
		update();
	}

	public void mouseReleased(MouseEvent e) {
		mainCanvas.setAutoProduce(false);
		// The release point is read in this map's pixels, converted to geo through this map's own
		// transform, and used as the main canvas's new centre. The main canvas is then updated.
		mainCanvas.setViewGPSCenter(getViewToGeo(new Point2D.Double(e.getX(), e.getY())));
		selectionShape = null;
		mainCanvas.update();
	}

	/**
	 * Reads three optional settings, each guarded by isParameter.
	 */
	public void readParams(ClientParameters params, String prefix, ClientEventRaceData eventRaceData) {
    	log.debug("MTMiniMap reading: " + prefix);
   		//Adding layers to the canvas.
		if (params.isParameter(prefix + "uselayers")) {
			String layerNos = params.getParameter(prefix + "uselayers");
			// A comma-separated list of integer keys into layerlist. A non-numeric entry makes
			// parseInt throw NumberFormatException, and keys that are not found are skipped.
			String[] layerNo = layerNos.split(",");
			for (int i = 0; i < layerNo.length; i++) {
				int layerno = Integer.parseInt(layerNo[i]);
				IMapLayer newlayer = eventRaceData.layerlist.get(new Integer(layerno));
				if (newlayer != null) {
					addMapLayer(newlayer);
				}
			}
		}

		// The unprefixed GeoRect takes precedence over the prefixed one.
		if (params.isParameter("GeoRect") || params.isParameter(prefix + "GeoRect")) {
			String geoRectStr;
			if(params.isParameter("GeoRect")) geoRectStr = params.getParameter("GeoRect");
			else geoRectStr = params.getParameter(prefix + "GeoRect");
			String[] coordsStr = geoRectStr.split(",");
			// The order is NW x, NW y, SE x, SE y. Any other count is logged and the current
			// rectangle is kept.
			if (coordsStr.length == 4) {
				double txcoord = Double.parseDouble(coordsStr[0]);
				double tycoord = Double.parseDouble(coordsStr[1]);
				double bxcoord = Double.parseDouble(coordsStr[2]);
				double bycoord = Double.parseDouble(coordsStr[3]);
				setViewGeoRect(new Point2D.Double(txcoord, tycoord), new Point2D.Double(bxcoord, bycoord));
			} else {
				log.warn("MTMiniMap could not set geoRect: " + geoRectStr);
			}
		}

		if (params.isParameter("MinimapMarkerUUID")) {
			UUID markerUUID = params.getParameterUUID("MinimapMarkerUUID");
			IMarker marker = eventRaceData.markerList.get(markerUUID);
        	if (marker != null) {
        		// Used only when the marker is found. The timeout defaults to 300 unless
        		// CompMarkerTimeout is set.
        		long markerTimeout = 300;
        		if (params.isParameter("CompMarkerTimeout")) {
        			markerTimeout = params.getParameterLong("CompMarkerTimeout");
        		}
        		log.info("Adding minimap mapoverlay");
        		addMapLayer(new MapLayerOneMarker(eventRaceData.compList, marker, markerTimeout));
        	}
		}
	}
}

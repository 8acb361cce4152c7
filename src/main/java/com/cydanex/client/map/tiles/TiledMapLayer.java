package com.cydanex.client.map.tiles;

import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.map.IMapLayer;
import com.cydanex.map.IMapProj;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * Map layer that tiles the view at a zoom level derived from the canvas scale, filling tiles whose
 * images are not ready with scaled parent or child tiles.
 */
public class TiledMapLayer implements IMapLayer {

	private final TileManager tileManager;

	/**
	 * TileDrawers that were drawn for the previous frame.
	 */
	private Set<TileDrawer> lastDrawers = Collections.emptySet();

	/**
	 * Current zoom level.
	 */
	private int zoomLevel = -1;

	/**
	 * Last zoom level
	 */
	private int previousZoomLevel;
	
	/**
	 * Static, so the offset set through any instance applies to every TiledMapLayer.
	 */
	private static int zoomDiferentiater = 0;
	public void setZoomDiferentiater(int zoomDiferentiater) {
		TiledMapLayer.zoomDiferentiater = zoomDiferentiater;
	}

	/**
	 * Constructor.
	 * 
	 * @param tileManager
	 *            Tile manager to acquire tiles from.
	 */
	public TiledMapLayer(TileManager tileManager) {
		this.tileManager = tileManager;
	}

	/**
	 * Collects all visible tile drawers. Explores in all directions from the
	 * starting tile.
	 * 
	 * @param seed
	 *            Tile to start exploring from.
	 * @param viewBounds
	 *            Only tiles that intersect with this bounding box will be
	 *            added.
	 * @param mapProj
	 *            Map projection to pass to the drawers.
	 * @param viewTransform
	 *            View transform to pass to the drawers.
	 * @return List of tile drawers.
	 */
	private Collection<TileDrawer> collectVisibleDrawers(
			Tile seed, 
			Rectangle viewBounds,
			IMapProj mapProj, 
			AffineTransform viewTransform) {
		
		Queue<Tile> toIterate = new LinkedList<Tile>();
		Set<TileKey> iterated = new HashSet<TileKey>();
		Collection<TileDrawer> drawers = new LinkedList<TileDrawer>();

		// seed the list with our seed tile!
		toIterate.add(seed);

		// iterate!
		while (!toIterate.isEmpty()) {
			// Tiles may be queued more than once from different neighbours; the key check below
			// skips repeats.
			Tile tile = toIterate.remove();
			TileKey key = tile.getKey();
			if (!iterated.contains(key)) {
				TileDrawer drawer = new TileDrawer(tile, mapProj, viewTransform);
				// Flood fill stops at tiles outside the view, so only the connected visible region
				// around the seed is collected.
				if (drawer.intersects(viewBounds)) {
					drawers.add(drawer);

					TileKey neighborKey;
					// add neighbors
					if ((neighborKey = key.left()) != null)
						toIterate.add(tileManager.getOrCreate(neighborKey));
					if ((neighborKey = key.right()) != null)
						toIterate.add(tileManager.getOrCreate(neighborKey));
					if ((neighborKey = key.up()) != null)
						toIterate.add(tileManager.getOrCreate(neighborKey));
					if ((neighborKey = key.down()) != null)
						toIterate.add(tileManager.getOrCreate(neighborKey));
				}
				// The key is marked even when the tile is not visible, so it is never tested again
				// in this search.
				iterated.add(key);
			}
		}

		return drawers;
	}

	/**
	 * Draws all drawers in their sort order.
	 * 
	 * @param g2
	 *            Graphics
	 * @param drawers
	 *            Drawers to draw.
	 */
	private static void drawAll(Graphics2D g2, Collection<TileDrawer> drawers) {
		if (drawers.isEmpty())
			return;

		TileDrawer[] drawerArray = new TileDrawer[drawers.size()];
		drawers.toArray(drawerArray);

		// Sorting relies on TileDrawer's natural ordering, which decides which drawer paints over
		// another.
		Arrays.sort(drawerArray);

		for (TileDrawer drawer : drawerArray) {
			drawer.draw(g2);
		}
	}

	/**
	 * Tries to add a TileDrawer to some collection.
	 * 
	 * @param drawers
	 *            Collection to add the TileDrawer to.
	 * @param key
	 *            Key of the Tile to draw.
	 * @param mapProj
	 *            Map projection to pass to the drawer.
	 * @param viewTransform
	 *            View transform to pass to the drawer.
	 * @return <code>true</code> if the drawer was successfully added.
	 */
	private boolean addTileDrawer(Collection<TileDrawer> drawers,
			TileKey key, IMapProj mapProj, AffineTransform viewTransform) {
		Tile tile;
		TileDrawer drawer;
		// Short-circuit order matters: a null key, a tile not held by the manager, or an image not
		// ready all return false without adding.
		if (key != null
				&& (tile = tileManager.get(key)) != null
				&& tile.makeImageReady()
				&& (drawer = new TileDrawer(tile, mapProj, viewTransform)) != null) {
			drawers.add(drawer);
			return true;
		}
		return false;
	}

	public void drawMapLayer(Graphics2D g2, MTMapCanvas canvas) {
		IMapProj mapProj = canvas.getMapProj();
		AffineTransform viewTransform = canvas.getProjToViewTransform();

		// calculate zoom
		double mapX = canvas.getX() + canvas.getWidth() * 0.5;
		double mapY = canvas.getY() + canvas.getHeight() * 0.5;
		double mapAngle = canvas.getMapRotation();
		Point2D mapCenter = canvas.getViewToGeo(new Point2D.Double(mapX, mapY));
		// Geographic longitude span of 256 view pixels along the rotated x axis, one tile's width
		// in pixels.
		double dLon = canvas.getViewToGeo(
				new Point2D.Double(mapX + 256 * Math.cos(mapAngle), mapY + 256 * Math.sin(mapAngle)))
				.getX()
				- mapCenter.getX();
		
		dLon /= Math.PI;
		// dLon is that span as a fraction of pi; each halving adds one level. For example, a span
		// of pi/4 gives 1 + 2 + 0.2, truncated to 3.
		int newZoomLevel = (int) (1 - Math.log(dLon) / Math.log(2) + 0.2) + zoomDiferentiater;
		if(newZoomLevel < 0) newZoomLevel = 0;
		else {
			// The offset is added before clamping, so the level always stays inside 0..17.
			if(newZoomLevel > 17) newZoomLevel = 17;
		}

		// previousZoomLevel changes only when the level changes, so it remembers the level before
		// the last zoom step.
		if(newZoomLevel != zoomLevel) {
			previousZoomLevel = zoomLevel;
			zoomLevel = newZoomLevel;
		}

		// the rectangle we are drawing to
		double centerX = canvas.getMapX() + 0.5
				* canvas.getMapWidth();
		double centerY = canvas.getMapY() + 0.5
				* canvas.getMapHeight();
		Point2D centerGeo = canvas.getViewToGeo(new Point2D.Double(centerX, centerY));

		// get the center tile
		Tile seed = tileManager.getOrCreate(TileKey.getForZoom(centerGeo, zoomLevel));

		// collect the tiles to draw
		Collection<TileDrawer> drawers = collectVisibleDrawers(seed, canvas
				.getMapBounds(), mapProj, viewTransform);

		// we need to repaint when asynchronous fetch of the image is
		// finished
		Tile.FetchSuccess fetchSuccess = new Tile.FetchSuccess() {

			// Runs when an asynchronous fetch completes; the static layer is reset so the new
			// image is drawn instead of a cached frame.
			public final void done() {
				canvas.resetStaticLayer();
				canvas.repaint();
			}

		};

		// drawers successfully drawn for this frame
		Set<TileDrawer> thisDrawers = new HashSet<TileDrawer>();

		// acquire the images of all the drawers
		for (TileDrawer drawer : drawers) {
			Tile tile = drawer.tile;
			// A tile without a ready image is fetched and, until then, stood in for by tiles of
			// the previous zoom direction.
			if (!tile.makeImageReady()) {
				tileManager.fetchImage(tile, fetchSuccess);

				// we're lacking an image, so we need to scale from
				// parents / children

				if (previousZoomLevel >= 0 && zoomLevel != previousZoomLevel) {

					// scale up from parent
					if (previousZoomLevel < zoomLevel) {
						TileKey key = tile.getKey();
						// Walks toward zoom 0 and uses the first ancestor whose image is ready.
						while (key.zoom > 0) {
							key = key.zoomOut();
							if (addTileDrawer(thisDrawers, key, mapProj,
									viewTransform))
								break;
						}
					}

					// scale down from children
					else {
						// The four children at the next level are the child key, its right
						// neighbour, and the two below them.
						TileKey key = tile.getKey().zoomIn();
						TileKey key2 = key.right();

						addTileDrawer(thisDrawers, key, mapProj, viewTransform);
						addTileDrawer(thisDrawers, key2, mapProj, viewTransform);
						addTileDrawer(thisDrawers, key.down(), mapProj,
								viewTransform);
						addTileDrawer(thisDrawers, key2.down(), mapProj,
								viewTransform);
					}
				}
			} else
				thisDrawers.add(drawer);
		}

		// call release on all tiles drawn in the previous frame
		for(TileDrawer drawer : lastDrawers)
			drawer.tile.release();
		lastDrawers = thisDrawers;

		// draw all our drawers
		drawAll(g2, thisDrawers);
	}

	public boolean isVisible() {
		return true;
	}

	public void setVisible(boolean b) {
	}

	public int getZOrder() {
		return 1;
	}

	public boolean isStatic() {
		return true;
	}

}

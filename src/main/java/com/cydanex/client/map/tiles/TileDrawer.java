/*
 * Pairs a tile with a view transform built from projToView and the tile's image-to-projection
 * mapping, so the tile can be tested against a view rectangle, drawn or outlined. Drawers sort by
 * ascending zoom, so coarser tiles come first.
 */
package com.cydanex.client.map.tiles;

import com.cydanex.map.IMapProj;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class TileDrawer implements Comparable<TileDrawer> {

	protected final Tile tile;
	private final AffineTransform transform;

	public TileDrawer(Tile tile,IMapProj mapProj,AffineTransform projToView){
		this.tile=tile;
		// Copying projToView leaves the caller's transform unchanged; concatenate makes the tile
		// mapping apply first and projToView second.
		AffineTransform at = new AffineTransform(projToView);
		at.concatenate(tile.getImageToProjTransform(mapProj));
		transform=at;
	}
	
	public boolean intersects(Rectangle2D rect){
		final Shape tileOnScreen = transform.createTransformedShape(Tile.tileShape);
		return tileOnScreen.intersects(rect);
	}
	
	public void draw(Graphics2D g2d){
		g2d.drawImage(tile.image,transform,null);
	}

	public void drawFrame(Graphics2D g2d){
		g2d.draw(transform.createTransformedShape(Tile.tileShape));
	}

	@Override
	public int compareTo(TileDrawer tl) {
		return tile.zoom - tl.tile.zoom; // lowest zoom first
	}
	
	@Override
	public boolean equals(Object obj) {
		return ((obj instanceof TileDrawer) && tile.equals(((TileDrawer)obj).tile));
	}
	
	@Override
	public int hashCode() {
		return tile.hashCode();
	}

}

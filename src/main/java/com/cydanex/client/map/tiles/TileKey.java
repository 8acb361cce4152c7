/*
 * Identifies a tile by column, row and zoom in the Web Mercator tile grid, with value equality so
 * it can serve as a map key. getForZoom finds the tile holding a longitude and latitude given in
 * radians, clamping points outside the grid to its edge. The neighbour methods step one tile and
 * return null past the grid edge; zoomOut and zoomIn move one level.
 */
package com.cydanex.client.map.tiles;

import java.awt.geom.Point2D;

public class TileKey {
	
	public final int nx,ny,zoom;
	private static final double MAX_LAT=Math.atan(Math.sinh(Math.PI));
	
	public TileKey(int nx, int ny, int zoom){
		this.nx=nx;
		this.ny=ny;
		this.zoom=zoom;		
	}

	public static TileKey getForZoom(Point2D latLng,int zoom){
		double p=0.5*(1<<zoom);
		int nx=0;
		int ny=0;
		if (latLng.getX()<=-Math.PI) nx=0;
		else if (latLng.getX()>=Math.PI) nx=(1<<zoom)-1;
		else
			nx=(int)(p*(latLng.getX()/Math.PI+1.0));
		// Example: zoom 2 and point (0,0) give p=2, nx=2*(0+1)=2 and ny=2*(1-ln(1)/π)=2.
		if (latLng.getY()<=-MAX_LAT) ny=0;
		else if (latLng.getY()>=MAX_LAT) ny=(1<<zoom)-1;
		else
			ny=(int)(p*(1-(Math.log(Math.tan(latLng.getY())+1/Math.cos(latLng.getY())))/Math.PI));
		return new TileKey(nx,ny,zoom);
	}
	
	public TileKey left(){
		if (nx==0) return null;
		return new TileKey(nx-1,ny,zoom);
	}
	
	public TileKey right(){
		if (nx+1==(1<<zoom)) return null;
		return new TileKey(nx+1,ny,zoom);
	}
	
	public TileKey up(){
		if (ny==0) return null;
		return new TileKey(nx,ny-1,zoom);
	}
	
	public TileKey down(){
		if (ny+1==(1<<zoom)) return null;
		return new TileKey(nx,ny+1,zoom);
	}

	public TileKey zoomOut(){
		return new TileKey(nx/2,ny/2,zoom-1);
	}

	public TileKey zoomIn(){
		return new TileKey(2*nx,2*ny,zoom+1);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof TileKey) {
			TileKey t = (TileKey)obj;
			return (nx==t.nx&&ny==t.ny&&zoom==t.zoom);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return (19*nx+ny)*7+zoom;
	}
	
}

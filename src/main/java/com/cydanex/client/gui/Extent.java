/*
 * Holds an axis-aligned rectangle as public min and max bounds. It tests whether a point lies
 * strictly inside the rectangle and whether two rectangles overlap.
 */
package com.cydanex.client.gui;

public class Extent {

	public double minX;
	public double maxX;
	public double minY;
	public double maxY;

	public Extent(double minX, double maxX, double minY, double maxY)
	{
		this.minX = minX; 
		this.maxX = maxX; 
		this.minY = minY; 
		this.maxY = maxY; 
	}
	
	
	public boolean IsInside(double x, double y)
	{
		// The comparisons are strict, so a point exactly on an edge, such as x == maxX, counts as
		// outside.
		if (this.minX < x && x < this.maxX && this.minY < y && y < this.maxY )
			return true;
		else
			return false; 
	}

	public boolean IsOverlapping(Extent second)
	{
		boolean overlap = true; 
		
		// These tests are inclusive, so extents that only touch, such as this.maxX == second.minX,
		// still count as overlapping.
		if ( this.minX > second.maxX || second.minX > this.maxX ) overlap = false;
        if ( this.minY > second.maxY || second.minY > this.maxY ) overlap = false;		
		
		return overlap; 
	}
}

/*
 * Handles mouse input on the map canvas to pick the competitor nearest the pointer. A click
 * toggles whether the canvas follows that competitor. Mouse movement is passed to a background
 * thread, which every 100 ms looks up the competitor under the last known pointer position and
 * selects it for a popup. Both paths use findCompetitorAt, which projects each drawn competitor's
 * position to screen coordinates through the canvas transform.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.CompetitorGroupList;
import com.cydanex.client.data.GPSPos;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Iterator;

public class CompetitorEvents implements MouseListener, MouseMotionListener 
{
	private CompetitorGroupList competitors; 
	private MTMapCanvas canvas;
	private PopupHoverThread hoverThread;
	
	public CompetitorEvents(CompetitorGroupList competitors, MTMapCanvas canvas, long popupDelay)
	{
		this.competitors = competitors;
		this.canvas = canvas;
		
		// The hover thread starts inside the constructor and loops forever. Each CompetitorEvents
		// instance therefore owns one running thread.
		hoverThread = new PopupHoverThread(null, this);
		hoverThread.start();
	}
	
	// Left mouse drag
	@Override
	public void mouseDragged(MouseEvent e) {
	}

	// Any other mouse movement
	@Override
	public void mouseMoved(MouseEvent e) {
		// Hand the latest event to the hover thread
		hoverThread.setEvent(e);
	}

	@Override
	public void mouseClicked(MouseEvent e) 
	{
		// Clicking the competitor already being followed stops following it. Clicking another
		// competitor switches to it, and clicking empty space clears following. The canvas is
		// updated in every case.
		Competitor comp = findCompetitorAt(e); 
		if (comp!=null)
		{
			if (canvas.getCompFollow()!=null)
			{
				if (canvas.getCompFollow().equals(comp))
					canvas.setCompFollow(null);
				else
					canvas.setCompFollow(comp);
			}
			else
				canvas.setCompFollow(comp); 
			canvas.update();
		}
		else // If not on a competitor then stop following
		{
			canvas.setCompFollow(null);
			canvas.update();
		}

	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
	
	/**
	 * This keeps the competitor with the smallest squared screen distance to the pointer. It
	 * returns that competitor only if the true distance is under 20 pixels, so with two
	 * competitors 5 and 30 pixels away, the first is returned.
	 */
	private Competitor findCompetitorAt(MouseEvent e)
	{
		final int mouseX = e.getX();
		final int mouseY = e.getY();

		double minDist = Double.MAX_VALUE;

		Competitor foundComp = null;

		// A worker object
		Point2D.Double tmp = new Point2D.Double();

		AffineTransform toViewTransform = canvas.getProjToViewTransform();
		// With no projection-to-view transform there is no way to place competitors on screen, so
		// nothing is found.
		if (toViewTransform == null)
			return null;
		
		Iterator<Competitor> it = competitors.iterator();
		while ( it.hasNext() )
		{
			Competitor currentCompetitor = it.next();
			GPSPos pos = currentCompetitor.getCurrentGPS();

			// Check this competitor only if it has a position and is drawn
			if ( pos!=null && currentCompetitor.getDrawState() != Competitor.DrawState.NoDrawing)
			{
				// Transform competitor's projection position to screen position
				tmp = (Point2D.Double)toViewTransform.transform( pos.proj, tmp );
				// Distance from competitor center to mouse
				final double dx = tmp.x-mouseX;
				final double dy = tmp.y-mouseY;
				final double distSquare = dx*dx+dy*dy;

				if (distSquare<minDist)
				{
					minDist = distSquare;
					foundComp = currentCompetitor;
				}
			}
		}

		// If distance is below threshold
		boolean inside = foundComp!=null && Math.sqrt(minDist) < 20;

		if (inside)
			return foundComp;
		else
			return null; 
	}
	
	private final class PopupHoverThread extends Thread
	{
		private MouseEvent event = null;
		private CompetitorEvents owner = null;
		
		
		public PopupHoverThread(MouseEvent e, CompetitorEvents owner)
		{
			this.owner = owner;
		}
		
		
		public final void setEvent(MouseEvent event)
		{
			this.event = event;
		}
		
		@Override
		public final void run()
		{
			// The last event is kept after it is handled, so the same pointer position is checked
			// again every 100 ms until a new movement replaces it.
			while (true)
			{
				try {sleep(100);}
				catch (InterruptedException ie) 
				{
					
				}
				
				if (event != null)
				{
					/* Select the competitor under the mouse, if any, for the popup */  
					Competitor comp = owner.findCompetitorAt(event); 
					if (comp!=null)
						comp.selectForPopup(500, true); 
				}		
			}
		}
	}
}

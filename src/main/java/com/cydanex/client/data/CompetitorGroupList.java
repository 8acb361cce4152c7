/*
 * Groups competitors that share one popup selection, one map canvas and one logo label. The
 * constructor links each competitor back to this list, so Competitor.selectForPopup lands in
 * selectPopup. selectPopup switches the selection, stops the previous timeout thread, shows the
 * new logo, may recenter the map and starts a TimeoutThread. Unless that thread is interrupted
 * first, it clears the selection and hides the logo after the delay.
 */
package com.cydanex.client.data;

import com.cydanex.client.gui.CompLogoLabel;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.map.IMapProj;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CompetitorGroupList extends LinkedList<Competitor> {
	
	  private Competitor selectedForPopup = null;

		private MTMapCanvas mapCanvas = null;
		private CompLogoLabel logoLabel;
		
    public CompetitorGroupList(List<Competitor> comps,
    		                       MTMapCanvas mapCanvas, 
    		                       CompLogoLabel compImageLabel) {
			super(comps);
     	this.mapCanvas = mapCanvas;
     	this.logoLabel = compImageLabel;
  		Iterator<Competitor> e = iterator();
  		while (e.hasNext()) {
  			Competitor c = e.next();
  			c.setInCompetitorGroupList(this);
  		}
    }

    /**
     * A null competitor is ignored. Selecting the current competitor again only restarts its
     * timer. With bReset false, the previous competitor's popup flag is left set, follow mode is
     * turned off and the map may be recentered.
     */
    final void selectPopup(Competitor comp, int popupTimeMillis, boolean bReset) {
    	if (comp == null) {
    		return;
    	}
    	TimeoutThread tt = (TimeoutThread)comp.getTimeoutthread(); 
    	if (comp == selectedForPopup) {
    		//Same competitor selected again: restart its timeout thread
    		if (tt != null) {
    			// Interrupt and then join, so the old timer has finished before a new one starts
    			// and cannot clear the fresh selection.
    			try {
      			tt.interrupt();
      		} catch (Exception ex) {
      		}
      		try {
      			tt.join();
      		} catch (InterruptedException ex) {
      		}
    		}
    		tt = new TimeoutThread(selectedForPopup, popupTimeMillis);
    		tt.start(); 
    		comp.setTimeoutthread(tt);
    		return;
    	}
    	
    	if (selectedForPopup != null && bReset) {
    		selectedForPopup.setSelectedforpopup(false);
    	}
    	logoLabel.hideLogo();
    	if (selectedForPopup != null) tt = (TimeoutThread)selectedForPopup.getTimeoutthread();
      if (tt != null) {
    		try {
    			tt.interrupt();
    		} catch (Exception ex) {
    		}
    		try {
    			tt.join();
    		} catch (InterruptedException ex) {
    		}
      }
      selectedForPopup = comp;
	    selectedForPopup.setSelectedforpopup(true);
	    logoLabel.showLogo(selectedForPopup.getCompIcon());

	    //When not resetting the previous selection, tracking mode is shut off
	    //and the map is moved to the selected competitor if needed
	    if (!bReset) {
	    	//Shut off compFollow mode
	    	mapCanvas.setCompFollow(null);
	    	
	    	//Check if the selected competitor is on screen, move screen so it is
	    	GPSPos gpos = comp.getCurrentGPS(comp.getClockTimeFromTimeVal(mapCanvas.getTimemode(), mapCanvas.getTimevalms()));
	    	// With no position the map is not moved.
	    	if (gpos != null) {
	    	
	    	boolean bDoMoveMap = false;
	    	
	    	double h = mapCanvas.getHeight();
	    	double w = mapCanvas.getWidth();
	  
		    AffineTransform proj2Canvas = mapCanvas.getProjToViewTransform(); //GPS coordinates to screen pixel
		    //transform GPS coords to screen coords
		    Point2D p = new Point2D.Double();
		    proj2Canvas.transform(gpos.proj, p);
		    //check boundaries
	    	if (p.getX() < 100) bDoMoveMap = true;
	    	if (p.getX() > w - 10) bDoMoveMap = true;
	    	if (p.getY() < 100) bDoMoveMap = true;
	    	if (p.getY() > h - 10) bDoMoveMap = true;
	    	//Move map
	    	if (bDoMoveMap) {
	  	  	mapCanvas.setViewGPSCenter(IMapProj.toRadians(gpos.geo));
	    	}
	    	}
	    	
	    }
	    
	    mapCanvas.update();
	    
    	tt = new TimeoutThread(selectedForPopup, popupTimeMillis);
  		tt.start(); 
  		comp.setTimeoutthread(tt);	
    }
    
    public Competitor getSelectedForPopup() {
    	return selectedForPopup;
    }

		/**
		 * Runs on its own thread and writes the shared selectedForPopup field. If interrupted
		 * while sleeping it changes nothing; otherwise it hides the logo, clears the flag and the
		 * selection, and redraws.
		 */
		private final class TimeoutThread extends Thread {

			private Competitor comp;
			private int popupTimeMillis;
			
			public TimeoutThread(Competitor comp, int popupTimeMillis) {
				super(Thread.currentThread().getThreadGroup(), "t-"+((comp==null)?"null":""+comp.getInitials()));
				this.comp = comp;
				this.popupTimeMillis = popupTimeMillis;
			}
			
			public final void run() {
				boolean bCancel = false;
				if (comp != null) {
					try {
						sleep(popupTimeMillis);
					} catch (InterruptedException ie) {
						bCancel = true;
					}
					if (!bCancel) {
						logoLabel.hideLogo();
						comp.setSelectedforpopup(false);
						selectedForPopup = null;
						mapCanvas.update();
					}
				}
			}
			
		}

}

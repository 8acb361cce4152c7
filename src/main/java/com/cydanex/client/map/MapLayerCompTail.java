package com.cydanex.client.map;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.CompetitorMarkPassInfo;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.Extent;
import com.cydanex.client.gui.IProgressDataGetter;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * A map layer representing the tails for a set of competitors.
 *
 */
public class MapLayerCompTail implements IMapLayer {

    // ----------------------------------------------------------------------

	private final List<Competitor> competitors;
	
	private boolean visible=true;
	
	private IProgressDataGetter progressGetter=null;
	private ClientEventRaceData raceData;
	
	private boolean solidLine=false;
	private float strokeWidth=1.0f;
	
	/**    
     * Constructs a MapLayerCompTail object.
     * @param competitors a List<Competitor> object.
     */
	public MapLayerCompTail(List<Competitor> competitors) {
		this.competitors=competitors;
	}
	
	/**
	 * Constructs a MapLayerCompTail object.
	 * @param competitors a List<Competitor> object.
	 * @param progressGetter a IProgressDataGetter object.
	 * @param raceData a ClientEventRaceData object.
	 */
	public MapLayerCompTail(List<Competitor> competitors,IProgressDataGetter progressGetter,ClientEventRaceData raceData,boolean solidLine,float strokeWidth) {
		this.progressGetter = progressGetter;
		this.competitors=competitors;
		this.raceData=raceData;
		this.solidLine=solidLine;
		this.strokeWidth = strokeWidth;
	}
	
	
	/**
	 * Constructs a MapLayerCompTail object.
	 * @param competitors a List<Competitor> object.
	 * @param progressGetter a IProgressDataGetter object.
	 * @param raceData a ClientEventRaceData object.
	 */
    public MapLayerCompTail(List<Competitor> competitors,IProgressDataGetter progressGetter,ClientEventRaceData raceData) {
       this.progressGetter = progressGetter;
       this.competitors=competitors;
       this.raceData=raceData;
    }

    
    /**    
     * Draws the map tails for all the competitors.
     * @param g2d The Graphics2D object to use for the drawing.
     * @param mapCanvas The MTMapCanvas object that we are using.
     */
    public void drawMapLayer(Graphics2D g2d,MTMapCanvas mapCanvas)  {
    	
    	// A scratch point we use for the coordinate transform.
    	Point2D.Double pointPrev = new Point2D.Double(0.0,0.0);
    	Point2D.Double pointNext = new Point2D.Double(0.0,0.0);
    	
        GPSPos curgps,prevgps,nextgps;
        
        // Get the extent we are viewing (in projection coordinates).
        Extent viewExtent = mapCanvas.getViewProjExtent();
        
        // Get the transformation from projection to view coordinates.
        AffineTransform view_at = mapCanvas.getProjToViewTransform();
        
      
        // Save the current stroke.
        Stroke currentStroke = g2d.getStroke();
        
        if (solidLine) {
	        g2d.setStroke(new BasicStroke(strokeWidth,
	                BasicStroke.CAP_ROUND,
	                BasicStroke.JOIN_ROUND));     
        } else {
	        g2d.setStroke(new BasicStroke(1.0f,
	                BasicStroke.CAP_ROUND,
	                BasicStroke.JOIN_ROUND,
	                1.0f,
	                new float[]{2.0f},1.0f));     
        }
        
        // Sorting gives a stable drawing order, so overlapping tails are painted the same way on
        // each frame.
        Collections.sort(competitors);
        
        // Iterate through all the competitors that we are to track.
        for (Competitor comp : competitors) {
            
            if (comp.isSelectedForDrawing()) {
                
                // We use this color for drawing.
                Color c = comp.getColor();
                
                g2d.setPaint(c);
                
                // Get a pointer to the current GPS position.
                curgps = comp.getCurrentGPS();
               
                // Tails are skipped for competitors with no current position, and for those
                // outside the selection when only the selection is shown.
                if ((curgps != null)
                        && ((raceData == null || !raceData.onlyShowSelection()) 
                                || (comp.isInSelection()))) {
                    
                    
                        long elapstime = comp.getGPSDataSet().getCurrentTimems();
                        long termtime;
 
                        // Tail mode 1 uses a fixed tail length, otherwise the tail reaches back to the last mark passing.
                        if (comp.getTailMode() != 1) {
	                        // If the competitor has no mark passing in the list, the tail is
	                        // capped at 24 hours.
	                        List<?> l = (progressGetter != null) ? progressGetter.getMarkPassInfoList(0) : Collections.emptyList();

	                        termtime = 24*60*60*1000L;
	                        for (int i=0;i<l.size();i++) {
	                            CompetitorMarkPassInfo mpi = (CompetitorMarkPassInfo) l.get(i);
	                            if (mpi.getCompetitor().equals(comp)) {
	                               // *** 20000 is a "fudge" factor for allowing for still the last passing of the marker to be displayed.
	                               termtime = elapstime-mpi.getPassTime().getTime()+20000;
	                               break;
	                            }
	                        }               	
	                        
                        }
                        else {
                        	// Tail mode 1 uses a fixed tail length per competitor, in
                        	// milliseconds.
                        	termtime = comp.getTaleLength();
                        }
                        
                        
                        List<Point2D> pathPoints = new LinkedList<Point2D>();
                        
                        boolean hasInElipseState = false;
                        
                        if (curgps.prev != null) {
                            view_at.transform(curgps.prev.proj,pointPrev);
                        }
                        
                        
                        // Iterate through all the previous times the competitor has been seen and collect the tail path.
                        while (curgps.sampletime.getTime() >= (elapstime-termtime)) {
                           
                           nextgps = curgps.connectPrev;
                           
                              // A null connectPrev marks a break between connected sections. The
                              // section collected so far is drawn, and drawing starts again from
                              // the fix before the break.
                              if (nextgps == null) {
                            	  
                            	  
                            	  // **** End of path
                            	  
                            	  
                            	  
                                 
                                 // Draw the fragment of the path (that is we are moving from one sub section to the next).
                                 drawPath(g2d, pointPrev, pathPoints);
                                 
                                 // Empty the list of points to draw.
                                 pathPoints.clear();
                                 
                                 /*
                                  * We were dragging a tail from the last marker back in time. 
                                  * When that tail hit the end of the sub section it needs to be drawn. 
                                  * Now for the beginning of the next sub section, we continue from the 
                                  * previous position and start adding GPS positions to the path. 
                                  */
                                 
                                 // Get the next GPS pos, just in case we are in the middle of a path.
                                 prevgps = curgps.prev;
                                 
                                 if (prevgps != null) {
                                    // Transform into view coordinates.
                                    view_at.transform(curgps.proj,pointPrev);
                                    hasInElipseState=true;
                                    view_at.transform(prevgps.proj,pointNext);
                                    // Add the point to the list of points to draw.
                                    pathPoints.add(new Point2D.Double(pointNext.getX(),pointNext.getY()));
                                    curgps = prevgps;
                                    continue;
                                 } else {
                                    break;
                                 }
                              }
                              
                              
                              // *** This is probably only executed once for this competitor
                              if (nextgps.sampletime.getTime() < (elapstime-termtime)) {
                            	  
                            	  // nextgps is going to be the point we are drawing FROM in terms of time.
                            	  // *** We found a point where we need to calculate the position 
                            	  // (ie. in between two dots)
                                  nextgps = comp.getGPSDataSet().interpolateGPSPos(elapstime-termtime,curgps,nextgps);
                              }
                              
                              
                           
	                           // A segment is kept if either end lies in the view; segments with
	                           // both ends outside are dropped, and the path collected so far is
	                           // drawn first.
	                           if ((viewExtent.IsInside(curgps.proj.getX(), curgps.proj.getY())
	                                 || (viewExtent.IsInside(nextgps.proj.getX(), nextgps.proj.getY())))) {
	                              
	                              // Transform into view coordinates.
	                              if (!hasInElipseState) {
	                                 // pointPrev is the start of the current polyline and is set
	                                 // only when a new fragment begins.
	                                 view_at.transform(curgps.proj,pointPrev);
	                                 hasInElipseState = true;
	                              }
	                              view_at.transform(nextgps.proj,pointNext);
	                              // Add the point to the list of points to draw.
	                              pathPoints.add(new Point2D.Double(pointNext.getX(),pointNext.getY()));
	                           } else {
	                              if (hasInElipseState) {
	                                 // Draw the fragment of the path collected so far, as this segment is out of view.
	                                 drawPath(g2d,pointPrev, pathPoints);
	                                 
	                                 
	                                 hasInElipseState = false;
	                                 pathPoints.clear();
	                              }
	                           }
                           // Save the current for the next iteration.
                           curgps = nextgps;  
                        }
                        
                        // Draw the last fragment collected before the tail limit was reached.
                        drawPath(g2d, pointPrev, pathPoints);
                }
            }
        }
        // Restore the original stroke.
        g2d.setStroke(currentStroke);
    }
    
    // ----------------------------------------------------------------------
    
    /**
     * Draws a list of points (ie. path).
     * @param g2d The Graphics2D object we are using to do the drawing.
     * @param pointPrev A Point2D.Double object that defines the starting point for the path.
     * @param pathPoints A List<Point2D> of points that we are to draw a line through.
     * @return The number of points in the drawn path, or 0 if nothing was drawn.
     */
    private static int drawPath(Graphics2D g2d,Point2D pointPrev,List<Point2D> pathPoints) {
        
        // An empty list draws nothing, because a moveTo alone would give no visible path.
        if (pathPoints.isEmpty())
            return 0;
        
        // Creates the new path.
        GeneralPath gp=new GeneralPath(GeneralPath.WIND_EVEN_ODD, pathPoints.size());
        // And add the points to it.
        gp.moveTo((float) pointPrev.getX(), (float) pointPrev.getY());
        for (Point2D point : pathPoints) {
           gp.lineTo((float) point.getX(), (float) point.getY());
        }

        // Draw the path to the graphics object.
        g2d.draw(gp);
        return pathPoints.size()+1;
    }
    
    
    public int getZOrder() {
        return 90;
    }
    
    public boolean isVisible() {
        return visible;
    }
    
    public void setVisible(boolean b) {
        this.visible = b;
    }
    
    
    public boolean isStatic() {
        return false;
    }
    
    // ----------------------------------------------------------------------
}

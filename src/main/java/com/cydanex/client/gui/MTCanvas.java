/*
 * Adds mouse navigation and parameter-driven setup to the map canvas. A press records the pointer
 * and prints its geographic position in degrees. A drag pans the view by the pointer movement,
 * converted to meters and rotated by the map rotation. The wheel zooms by a factor of 1.2 per
 * event, however many notches it reports. Every mouse handler calls setAutoProduce(false), and
 * dragging also turns off weather drawing until the button is released. readParams applies the
 * start position, zoom bounds, zoom and view rectangle from ClientParameters, using keys prefixed
 * with the component id.
 */
package com.cydanex.client.gui;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.map.IMapProj;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;

public class MTCanvas extends MTMapCanvas
implements KeyListener {
	
	private static final Logger log = Logger.getLogger(MTCanvas.class);
	
    //Fields specific to mouse events.
    private int lastMouseX = 0;
    private int lastMouseY = 0;
    
    //Cursors
    private Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    /**
     * This cursor is shown while dragging; mouseReleased restores defaultCursor.
     */
    private Cursor dragCursor = new Cursor(Cursor.MOVE_CURSOR);
	
  
	public MTCanvas(IMapProj proj) {
		super(proj);
		this.setOpaque(false);
		
        // Registers this canvas's own press, release, drag and wheel handlers.
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addMouseWheelListener(this);

	}

    public MTCanvas(IMapProj proj, MTTimer timer) {
    	super(proj, timer);
    	this.setOpaque(false);
    	
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addMouseWheelListener(this);
    }
    
    public void mousePressed(MouseEvent e) {
        lastMouseX = e.getX();
        lastMouseY = e.getY();
        // The press point is converted from view pixels to geographic coordinates, which
        // IMapProj.toDegrees then turns into degrees for the printout.
        Point2D pos = getViewToGeo(new Point2D.Double(lastMouseX, lastMouseY));
        pos = IMapProj.toDegrees(pos);
        System.out.println("POS" + pos.getX() + ", " + pos.getY());
        setAutoProduce(false);
        
    }

    public void mouseReleased(MouseEvent e) {
        this.setCursor(defaultCursor);
        //re-enable weather
        setNoWeather(false);
        setAutoProduce(false);
    }

    public void mouseDragged(MouseEvent e) {
        setCursor(dragCursor);
        //Calculate difference in pixels, rotated by the map rotation
        int newX = e.getX();
        int newY = e.getY();
        double angle  = getMapRotation();
        // Screen y grows downward, so lastMouseY - newY flips the vertical delta to point up
        // before it is rotated by the map angle. With angle 0, a drag 10 pixels to the right gives
        // diffX 10 and diffY 0.
        double diffX = Math.cos(angle) * (newX - lastMouseX) - Math.sin(angle) * (lastMouseY - newY);
        double diffY = Math.sin(angle) * (newX - lastMouseX) + Math.cos(angle) * (lastMouseY - newY);

        //Set screen center in metric difference
        double distX = diffX * getViewMetersPerPixel();
        // Pixels become meters at the current zoom; at 5 meters per pixel that 10-pixel drag gives
        // distX 50.
        double distY = diffY * getViewMetersPerPixel();

        // Storing the new position makes each drag event move the view only by the change since
        // the previous event.
        lastMouseX = newX;
        lastMouseY = newY;
        // Any followed component is cleared before the center is set by hand.
        setCompFollow(null);
        // The center moves opposite to the drag so the map follows the pointer: a drag to the
        // right lowers the projected X by distX.
        setViewProjCenter(new Point2D.Double(getViewProjCenter().getX() - distX, getViewProjCenter().getY()- distY));
        
        //disable weather when dragging
        setNoWeather(true);
        setAutoProduce(false);
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        // A negative rotation divides meters per pixel by 1.2, which zooms in (12 becomes 10). A
        // positive rotation multiplies it by 1.2, which zooms out (10 becomes 12). A zero rotation
        // leaves it unchanged.
        if (e.getWheelRotation() < 0) {
            setViewMetersPerPixel(getViewMetersPerPixel() / 1.2);
        }
        if (e.getWheelRotation() > 0) {
            setViewMetersPerPixel(getViewMetersPerPixel() * 1.2);
        }
        setAutoProduce(false);
    }
    
    /**
     * Reads the start location from the parameters, if a start location is set.
     * Also reads the GeoRect (format [leftlon],[uplat],[rightlon],[downlat])
     * First tries the parameter "GeoRect". If that is not set,
     * then it uses the one prefixed with the given id.
     * @param params
     * @param compId
     */
    public void readParams(ClientParameters params, String compId) {
        String param;

		// The start location is "lon,lat" in degrees and is converted to radians. Any other number
		// of fields is ignored silently, while a non-numeric field makes parseDouble throw
		// NumberFormatException.
		if (params.isParameter(compId+"startlocation")) {
			param = params.getParameter(compId+"startlocation");
			String[] parsed = param.split(",");
			if (parsed.length == 2) {
				double lon = Double.parseDouble(parsed[0]);
				double lat = Double.parseDouble(parsed[1]);
				setViewGPSCenter(IMapProj.toRadians(new Point2D.Double(lon, lat)));
			}
		}
		
		/*
		 * Reads the metersPerPixelMax and MetersPerPixelMin boundaries.
		 */
		if (params.isParameter(compId+"metersperpixelmax")) {
			double val = params.getParameterDouble(compId+"metersperpixelmax");
			// The bound is assigned straight to the inherited field, with no setter call.
			metersPerPixelMax = val;
		}
		
		if (params.isParameter(compId+"metersperpixelmin")) {
			double val = params.getParameterDouble(compId+"metersperpixelmin");
			metersPerPixelMin = val;
		}
		
		// The zoom is read after both bounds, so it is set once the new limits are in place.
		if (params.isParameter(compId+"metersperpixel")) {
			double val = params.getParameterDouble(compId+"metersperpixel");
			setViewMetersPerPixel(val);
		}
		
    	// The unprefixed GeoRect wins when both keys are set. A value without exactly four fields
    	// is logged and skipped.
    	if (params.isParameter("GeoRect") || params.isParameter(compId+"GeoRect")) {
    		String geoRectParam = "";
    		if (params.isParameter("GeoRect")) {
        		geoRectParam = params.getParameter("GeoRect");
        	} else {
        		geoRectParam = params.getParameter(compId+"GeoRect");
        	}
    		String[] parsed = geoRectParam.split(",");
        	if (parsed.length == 4) {
        		double lon1 = Double.parseDouble(parsed[0]);
        		double lat1 = Double.parseDouble(parsed[1]);
        		double lon2 = Double.parseDouble(parsed[2]);
        		double lat2 = Double.parseDouble(parsed[3]);
        		setViewGeoRect(new Point2D.Double(lon1, lat1), new Point2D.Double(lon2, lat2));
        	} else {
        		log.warn("MTCanvas could not set geoRect: " + geoRectParam);
        	}
        }
    }

    public void keyPressed(KeyEvent e) {
        int key = e.getKeyCode();
        
        if (key == KeyEvent.VK_LEFT) {
            
        }
        if (key == KeyEvent.VK_RIGHT) {
            
        }
        if (key == KeyEvent.VK_UP) {
            
        }
        if (key == KeyEvent.VK_DOWN) {
            
        }
    }

    public void keyReleased(KeyEvent e) {
        int key = e.getKeyCode();
        if (key == KeyEvent.VK_CONTROL) {
            
        }
        if (key == KeyEvent.VK_1) {
            
        }
        if (key == KeyEvent.VK_2) {
          
        }
    }

    public void keyTyped(KeyEvent e) {
    }


}

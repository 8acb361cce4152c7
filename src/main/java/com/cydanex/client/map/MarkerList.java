/*
 * Builds a UUID-keyed table of markers from client parameters and hands out copies of them.
 * readParams scans the numbered "marker" entries, creates a marker for each recognised type, gives
 * it the entry's UUID and stores it under that key. getClonedMarker returns a colorClone of a
 * stored marker. The tv flag is fixed at construction and changes which radius and parameter set
 * the markers read.
 */
package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientParameters;

import java.awt.Color;
import java.util.HashMap;
import java.util.UUID;

public class MarkerList extends HashMap<UUID, IMarker> {
	
	private static final Logger logger = Logger.getLogger(MarkerList.class);

	private boolean tv = false;
	
	public MarkerList(boolean tv) {
		super();
		this.tv = tv;
	}


	public MarkerList() {
		super();
	}


	/**
	 * Returns null for an unknown UUID.
	 */
	public IMarker getClonedMarker(UUID u) {
		IMarker m = get(u);
		if(m == null) {
			return null;
		}
		return m.colorClone();
	}
	
	public void readParams(ClientParameters cp) {
		logger.debug("MarkerList reading");
		// Indices 0 to 999 are each checked on their own, so gaps are allowed and higher indices
		// are ignored.
		for (int i = 0; i < 1000; i++) {
			String prefix = "marker" + i;
			if (cp.isParameter(prefix + "UUID")) {				
				UUID u = cp.getParameterUUID(prefix + "UUID");
				String mtype = "marker";
				
				// The default type "marker" matches no branch, so an entry with no type only logs
				// a warning.
				if (cp.isParameter(prefix + "type")) {
					mtype = cp.getParameter(prefix + "type");
					mtype = mtype.toLowerCase();
				}
				IMarker m = null;
				if(mtype.equalsIgnoreCase("circularmarker")) {
					Marker mm = new Marker();
					m = mm;
					
					if (cp.isParameter(prefix + "radius")) {
						mm.setRadius(cp.getParameterDouble(prefix + "radius"));
					}
					// With tv set, "radiustv" is applied after "radius" and so wins.
					if (tv) {
						if(cp.isParameter(prefix + "radiustv")) {
							mm.setRadius(cp.getParameterDouble(prefix + "radiustv"));
						}
					}
				} else
				if(mtype.equalsIgnoreCase("rastermarker")) {
					MarkerRasterImage mm = new MarkerRasterImage();
					m = mm;
					mm.readParams(cp, prefix, tv);
				} else
				if(mtype.equalsIgnoreCase("rgbmarkerfactory")) {
					ColorMarkerFactory cmf = new ColorMarkerFactory();
					cmf.readParams(cp, prefix, tv);
					m = cmf.createColorMarker(new Color(255,0,0));					
				} else {
					logger.warn("Unknown marker type: " + mtype);
				}
				
				if(m != null) {
					m.setUUID(u);
					// A duplicate UUID replaces the earlier entry.
					put(m.getUUID(), m);
				}
			}
		}
	}


}

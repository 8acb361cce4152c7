/*
 * Keeps every competitor keyed by UUID, creates them from numbered parameter prefixes, forwards
 * incoming positions to each competitor's GPSDataSet, and on every time change sets each
 * competitor's draw state from how far its latest sample lies from the shown time.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.gui.ITimeUpdateListener;
import com.cydanex.client.map.MarkerList;
import com.cydanex.dataflow.data.PositionCompressed;

import java.util.HashMap;
import java.util.UUID;

/**
 * Map of all competitors. Mapped by competitor UUID 
 */
public class CompetitorMap extends HashMap<UUID, Competitor> implements IGPSDataHandler, ITimeUpdateListener {

	private static final Logger log = Logger.getLogger(CompetitorMap.class);

	/**
	 * In milliseconds. readParams sets markerTimeout from CompMarkerTimeout seconds (default 60)
	 * and sets noDrawTimeout to five times that value.
	 */
	private long markerTimeout; //1min
	private long noDrawTimeout; //5min

	/**
	 * Constructor.
	 */
	public CompetitorMap()  {
	}

	/**
	 * Read parameters from config / command line.
	 *  
	 * @param cp
	 * @param tZOffset
   * @param classes
   * @param markers
   * @param compImages
   * @param offsetRouteData 
	 */
	public void readParams(ClientParameters cp, long tZOffset, HashMap<UUID,EventClass> classes, MarkerList markers, PicImageMap compImages, OffsetRouteData offsetRouteData) {
		log.debug("CompetitorMap reading");
		
		if (cp.isParameter("compIDFollow")) {
			@SuppressWarnings("unused")
			int compIDFollow = cp.getParameterInt("compIDFollow");
		}

		int[] compIDList = null;
		int compIDCnt = 1000;
		// Without "compIDlist", prefixes comp1 through comp1000 are tried; with it, only the
		// listed numbers are tried.
		if (cp.isParameter("compIDlist")) {
			String[] sia = cp.getParameter("compIDlist").split(",");
			compIDList = new int[sia.length];
			for (int i=0; i<sia.length; i++) {
				compIDList[i] = Integer.parseInt(sia[i]);
			}
			compIDCnt = sia.length;
		} 

		for (int t=0; t<compIDCnt; t++) {			
			int ioff = 0;
			if (compIDCnt == 1000) {
				ioff = t+1;
			} else {
				ioff = compIDList[t];
			}
			String parname = "comp"+ioff; 
			// Prefixes without a uuid key are skipped. A repeated UUID replaces the earlier
			// competitor.
			if (cp.isParameter(parname+"uuid")) {
				Competitor comp = new Competitor();
				comp.readParams(cp, parname, classes, markers, compImages, offsetRouteData);
				put(comp.getUUID(), comp);
			}		
		}
		markerTimeout = 1000* 
				(cp.isParameter("CompMarkerTimeout")?cp.getParameterLong("CompMarkerTimeout"):60); //1min
		noDrawTimeout = 5*markerTimeout; //5min
	}

	public void newCompetitorPos(UUID compuuid, long utcms, PositionCompressed posC, double alti) {
		Competitor comp = get(compuuid);
		if (comp != null) {
			comp.gpsDataSet.newCompetitorPos(compuuid, utcms, posC, alti);
		} else {
			// Positions for unknown UUIDs are dropped after this warning.
			log.warn("Could not look up competitor "+compuuid);
		}
	}

	@Override
	public void timeChanged(int timemode, long timevalms) {
		//Loop over all competitors and adapt position according to time change
		for (Competitor comp : values()) {
		
			long timems = comp.getClockTimeFromTimeVal(timemode, timevalms);

			GPSPos gpos = comp.getCurrentGPS(timems);
			if (gpos != null) {
				// With the 60 s default, a gap of 30 s gives InColor, 2 min gives InGray and 6 min
				// gives NoDrawing. A popup-selected competitor stays gray instead. A null position
				// leaves the state unchanged.
				long dt = gpos.sampletime.getTime() - timems;  
				if (Math.abs(dt) < markerTimeout) {
					comp.setDrawState(Competitor.DrawState.InColor);
				} else 
					if ((Math.abs(dt) >= noDrawTimeout) && (!comp.isSelectedforpopup())) {
					comp.setDrawState(Competitor.DrawState.NoDrawing);
				} else {
					comp.setDrawState(Competitor.DrawState.InGray);
				}
			}
		}
	}

}

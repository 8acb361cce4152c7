/*
 * Builds and holds the client's race state from a chain of parameter files. initialize reads the
 * parameters, derives the map projection, creates the timer, layers, markers, classes, flags,
 * competitors, pictures and teams from them, and gives each competitor a GPS data set with a chain
 * of filters. startup must follow initialize, because it uses the competitor map and the timer
 * that initialize creates. The public fields are the shared state that the rest of the client
 * reads afterwards.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.gui.MTTimer;
import com.cydanex.client.map.MapLayerList;
import com.cydanex.client.map.MarkerList;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;
import com.cydanex.map.IMapProj;
import com.cydanex.map.MapProjEqRectM;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;

public class ClientEventRaceData extends Object
{
	private static final Logger logger = Logger.getLogger(ClientEventRaceData.class);

	public ClientParameters params;

	public IMapProj mapProj;
	public MapLayerList layerlist;
	public MarkerList markerList;
	public PicImageMap picImageMap;

	public GPSFilterSimpleConnector simpleFilter;

	public DataRegister dataRegister;
    
    private String handicapSystem = "NONE";
    
	public NationalityFlags nationalityFlags;

	public CompetitorMap compMap;
	public List<Competitor> compList;
	
	public TeamMap teamMap;
	
	public EventClassesMap eventClassesMap;

	public OffsetRouteData offsetroutedata;

	private boolean onlyShowSelection = false;

	public MTTimer mtTimer;
	
	private URI liveUri;
	private URI storedUri;
	
	public void initialize(ArrayList<URL> paramUrls, final JLabel progLabel, boolean loadoffsetroutes, boolean lastkml)
	{
		// The first URL is read in the constructor, and defaults for host and filebase are then
		// derived from its location only where it did not set them. The later URLs are read on
		// top, so their keys override earlier ones and a line starting with "-" removes a key.
		URL mainUrl = paramUrls.get(0);
		params = new ClientParameters(mainUrl);
		params.SetupDefaultParameters(mainUrl);
		for (int idx=1;idx<paramUrls.size();idx++)
		{
			URL paramUrl = paramUrls.get(idx);
			params.readParametersFromFile(paramUrl);
		}
		// A missing key or a value of "-" leaves these URIs null.
		liveUri = params.getParameterURI("live-uri");
		storedUri = params.getParameterURI("stored-uri");
		
		// startlocation is split on commas and its second field is taken as the latitude, e.g.
		// "4.5,52.3" gives 52.3. Any other field count falls back to 52, and a non-numeric field
		// throws NumberFormatException.
		final double mapprojcenterlat;
		if (params.isParameter("startlocation"))
		{
			String startloc = params.getParameter("startlocation");
			String strarr[] = startloc.split(",");
			if (strarr.length == 2)
			{
				mapprojcenterlat = Double.parseDouble(strarr[1]);
			}
			else
			{
				mapprojcenterlat = 52;
			}
		}
		else
		{
			mapprojcenterlat = 52;
		}
		final double eqrectstdparallellat;
		if (params.isParameter("EqRectStdParallelLat"))
		{
			eqrectstdparallellat = params.getParameterDouble("EqRectStdParallelLat");
		}
		else
		{
			// With no explicit standard parallel, the projection is centred on the start latitude.
			eqrectstdparallellat = mapprojcenterlat;
		}
		// The handicap system stays "NONE" unless the parameters name one.
		if (params.isParameter("RaceHandicapSystem"))
		    handicapSystem = params.getParameter("RaceHandicapSystem");
		
		mapProj = new MapProjEqRectM(Math.toRadians(eqrectstdparallellat));

		mtTimer = new MTTimer();
		mtTimer.readParams(params, "");
		layerlist = new MapLayerList();
		layerlist.readParams(params, "", mapProj);

		markerList = new MarkerList(lastkml);
		markerList.readParams(params);

		eventClassesMap = new EventClassesMap();
		eventClassesMap.readParams(params, "");


		nationalityFlags = new NationalityFlags();
		nationalityFlags.readParams(params, "");
		offsetroutedata = null;
		if (loadoffsetroutes)
		{
			URL pathroutesurl = params.makeProperURL("pathroutes.php");
			if (pathroutesurl!=null)
				offsetroutedata = new OffsetRouteData(pathroutesurl);
		}
		compMap = new CompetitorMap();
		compMap.readParams(params, 0L, eventClassesMap, markerList, picImageMap, offsetroutedata);

		// Built after the competitor map because its readParams, like the team map's, takes
		// compMap.
		picImageMap = new PicImageMap();
		picImageMap.readParams(params, "", compMap);

		teamMap = new TeamMap();
		teamMap.readParams(params, "", compMap);
		
		// Defaults are 20*60 = 1200 for MaxDiffTime and 20 for speed and precision.
		long maxdifftime = params.getParameterLong("MaxDiffTime", 20*60);
		long maxspeedms = params.getParameterLong("MaxMetersPerSecond",20);
		long precisionmeters = params.getParameterLong("PrecisionMeters",20);
		simpleFilter = new GPSFilterSimpleConnector(maxdifftime,maxspeedms,precisionmeters);
		
		// The legacy feed counts as present only when legacy-uri resolves to a non-null URI, so a
		// value of "-" counts as absent.
		boolean legacyFeed = params.getParameterURI("legacy-uri") != null;
		// The windows are multiplied by 1000 below, so the default short window of 180 becomes
		// 180000.
		int shortavgtime = params.getParameterInt("ShortAvgTime", 3*60);
		int  longavgtime = params.getParameterInt("LongAvgTime", 15*60);
		// Each competitor gets its own data set, with filters registered in this order: connector,
		// optional recalculation, offset from start, pack, short average (index 0) and long
		// average (index 1).
		for (Competitor comp: compMap.values())
		{
			comp.setGPSDataSet(new GPSDataSet(mapProj));
			// simpleFilter is one instance shared by every competitor.
			comp.getGPSDataSet().registerGPSFilter(simpleFilter);
			// the legacy GPS stream carries no speed
			if (legacyFeed)
				comp.getGPSDataSet().registerGPSFilter(new GPSFilterRecalcDirAndSpeed());
			comp.getGPSDataSet().registerGPSFilter(new GPSFilterOffsetFromStart(comp));
			
			comp.getGPSDataSet().registerGPSFilter(new GPSFilterPack(60*1000L, 1.0));
			GPSFilterSpeedAvg speedavgfilter = new GPSFilterSpeedAvg(0,shortavgtime*1000);
			comp.getGPSDataSet().registerGPSFilter(speedavgfilter);
			speedavgfilter = new GPSFilterSpeedAvg(1,longavgtime*1000);
			comp.getGPSDataSet().registerGPSFilter(speedavgfilter);
		}

		mtTimer.addTimeUpdateListener(compMap);
		// compList is a separate list filled from the map at this point, so competitors added to
		// compMap later do not appear in it.
		compList = new LinkedList<Competitor>(compMap.values());
	}

	public void startup()
	{
	    // Needs initialize to have run first, otherwise compMap and mtTimer are still null.
	    dataRegister = new DataRegister();

	    dataRegister.registerForGPSData(compMap);
	    
	    mtTimer.init();
	}

	public CompetitorMap getCompetitorMap()
	{
		return compMap;
	}
	public IStoredDataProvider getStoredDataProvider()
	{
		return null;
	}

	public boolean onlyShowSelection()
	{
		return onlyShowSelection;
	}
	public void setOnlyShowSelection(boolean only)
	{
		onlyShowSelection = only;
	}
	public URI getLiveUri()
	{
		return liveUri;
	}
	public URI getStoredUri()
	{
		return storedUri;
	}
    
    public String getHandicapSystem()
    {
        return handicapSystem;
    }
}

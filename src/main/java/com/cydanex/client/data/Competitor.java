/*
 * Holds one competitor's identity, display settings and position source, and turns raw positions
 * into ones placed on an optional path route. readParams fills the fields from ClientParameters
 * keys that share a per-competitor prefix, joins the competitor to its EventClass, attaches a
 * marker and looks up a route. setGPSDataSet must be called before getCurrentGPS or getGPS,
 * because they use gpsDataSet without a null check. The name, initials and team getters return
 * alias values while useAlias is true. Popup selection goes through the CompetitorGroupList that
 * back-links itself here, and compareTo also reads it.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.map.IMarker;
import com.cydanex.client.map.MarkerList;
import com.gallato.api.route.IPathRoute;
import com.gallato.api.spatial.ICoordinate;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.UUID;

import javax.swing.ImageIcon;

/**
 * Class for holding competitor data
 * 
 * A Competitor has a GPSDataSet that will hold all Competitors position data.
 */
public class Competitor implements Comparable<Competitor>{

		private static final Logger log = Logger.getLogger(Competitor.class);
	
		/**
		 * Set only by readParams from the "uuid" key; CompetitorMap uses it as the map key.
		 */
		protected UUID uuid;
		protected String firstname;
		protected String lastname;
		protected String initials;
		protected String description;
	
		/**
		 * getColor returns the configured color only for InColor; InGray and NoDrawing both give
		 * the same translucent gray. CompetitorMap.timeChanged picks the state from the age of the
		 * latest sample.
		 */
		public static enum DrawState {InColor, InGray, NoDrawing};
		
		/**
		 * Draw state of the competitor.
		 */
		private DrawState drawState = DrawState.InColor;
		
		private boolean inSelection = false;
		
		public DrawState getDrawState() {
			return drawState;
		}
		public void setDrawState(DrawState ds) {
			drawState = ds;
		}
		
		public boolean isInSelection() {
			return inSelection;
		}
		public void setInSelection(boolean inSelection) {
			this.inSelection = inSelection;
		}
		
		private Team team = null;
		
		/**
		 * Returns a team built from the team alias when an alias is set and in use,
		 * otherwise the assigned team.
		 */
		public Team getTeam() {
			// A new Team is built on every call, with both nameShort and name set to the alias, so
			// changes made to the returned object are not kept.
			if (teamAlias != null && useAlias) {
				Team aliasTeam = new Team();
				aliasTeam.nameShort = teamAlias;
				aliasTeam.setName(teamAlias);
				return aliasTeam;
			}
			return team;
		}
		public void setTeam(Team team) {
			this.team = team;
		}
		
		protected boolean showInitials = true;
		protected boolean showCompIcon = false;
		
		/**
		 * position in race 
		 */
		private int standingPos = 0;
		/**
		 * Show short tail
		 */
		public static final int TAIL_SHORT = 1;
		/**
		 * Show entire tail
		 */
		public static final int TAIL_ALL = 2;
		/**
		 * Tail length mode short, all
		 */
		private int tailMode = TAIL_SHORT;

		/**
		 * Typed as Object, but CompetitorGroupList stores its TimeoutThread here and casts it
		 * back, so any other object stored here breaks that cast.
		 */
		private Object timeoutthread;

		private String nationality="";
		
		//reference to Class UUID
		private String classUUID;

		/**
		 * These stay at 1 and 0 unless readParams finds the "handicap" or "handicapDistance" keys.
		 */
		private float handicapToT=1f;
		private float handicapToD=0f;
		
		private long finishTime = 0L;
		public long getFinishTime() {
			return finishTime;
		}

		public void setFinishTime(long val) {
			finishTime = val;
		}

		private String shortAlias = null;
		private String nameAlias = null;
		private String teamAlias = null;
		/**
		 * Defaults to true, so any alias that is set replaces the real value in getName,
		 * getInitials and getTeam.
		 */
		private boolean useAlias = true;

		public String getShortAlias() {
			return shortAlias;
		}
		public void setShortAlias(String shortAlias) {
			this.shortAlias = shortAlias;
		}
		public String getNameAlias() {
			return nameAlias;
		}
		public void setNameAlias(String nameAlias) {
			this.nameAlias = nameAlias;
		}
		public String getTeamAlias() {
			return teamAlias;
		}
		public void setTeamAlias(String teamAlias) {
			this.teamAlias = teamAlias;
		}
		public void setUseAlias(boolean useAlias) {
			this.useAlias = useAlias;
		}
		
		public Object getTimeoutthread() {
			return timeoutthread;
		}
		public void setTimeoutthread(Object timeoutthread2) {
			this.timeoutthread = timeoutthread2;
		}

		
		public float getHandicapToT() {
			return handicapToT;
		}
		public float getHandicapToD() {
			return handicapToD;
		}
	
		/**
		 * Constructor
		 */
	  public Competitor()  {  
	  }
	
	  public UUID getUUID() {
	  	return uuid;
	  }
	  
	  public void setName(String firstName, String lastName) {
	  	this.firstname = firstName;
	  	this.lastname = lastName;
	  }
	  
	  public String getName() {  	
	  	// An alias wins first. readParams stores a null first name, so configured competitors show
	  	// only the "name" parameter. A null last name with a first name set yields text ending in
	  	// "null".
	  	if (nameAlias != null && useAlias) {
	  		return nameAlias;
	  	}
	  	
	  	if (firstname == null) {
	  		return lastname;
	  	}
	  	
	  	return firstname + " " + lastname;
	  }	  
	  
	  public String getFirstName() {
	  	return firstname;
	  }
	  
	  public String getLastName() {
	  	return lastname;
	  }
	  
	  public void setInitials(String initials) {
	  	this.initials = initials;
	  }
	  
	  public String getInitials() {
	  	if (shortAlias != null && useAlias) {
	  		return shortAlias;
	  	}
	  	return initials;
	  }
	  public void setDescription(String description) {
	  	this.description = description;
	  }
	  
	  public String getDescription() {
	  	return description;
	  }
	  
	  private long startTime = 0L;
	  private long startTimeOffset = 0;
	  public long getStartTime() {
	  	return startTime;
	  }
	  public void setStartTime(long startTime) {
	  	this.startTime = startTime;
	  }
	  // timemode 1: value is clock time, 3: relative to start time, 2: shifted by start time offset
	  public long getClockTimeFromTimeVal(int timemode, long timeval) {
	  	// Example with startTime 1,000,000 and offset 500: mode 3 with timeval 60,000 gives
	  	// 1,060,500, and mode 2 gives 60,500. Any other mode returns 0.
	  	if (timemode == 1) {
	  		return timeval;
	  	}
	  	if (timemode == 3) {
	  		return getStartTime() + timeval + getStartTimeOffset();
	  	}
	  	if (timemode == 2) {
	  		return timeval + getStartTimeOffset();
	  	}
	  	return 0;
	  }
	  public void setStartTimeOffset(long startTimeOffset) {
	  	this.startTimeOffset = startTimeOffset;
	  }
	  public long getStartTimeOffset() {
	  	return startTimeOffset;
	  }
	  public int getStandingPos() {
	  	return standingPos;
	  }
	  public void setStandingPos(int standingPos) {
	  	this.standingPos = standingPos;
	  }
	  /**
	   * The unit is milliseconds, so the default is 60 s. readParams overrides it with
	   * "defaulttaillength" seconds times 1000.
	   */
	  private long taleLength = 60000L;
	  public void setTaleLength(long taleLength) {
	  	this.taleLength = taleLength;
	  }
	  public long getTaleLength() {
	  	return taleLength;
	  }

	  protected boolean selectedfordrawing = true;
	  public void setSelectedForDrawing(boolean selectedfordrawing) {
	  	this.selectedfordrawing = selectedfordrawing;
	  }
	  public boolean isSelectedForDrawing() {
	  	return this.selectedfordrawing;
	  }
	  
	  public void setShowInitials(boolean showInitials) {
	  	this.showInitials = showInitials;
	  }
	  public boolean getShowInitials() {
	  	return showInitials;
	  }
	  protected ImageIcon compIcon = null;
	  public void setCompIcon(ImageIcon compIcon) {
	  	this.compIcon = compIcon;
	  }
	  public ImageIcon getCompIcon() {
	  	return compIcon;
	  }
	  protected IMarker compMarker = null;
	  protected IMarker compMarkerSmall = null;
	  public void setCompMarker(IMarker compMarker) {  	
	    this.compMarker = compMarker;
	  }
	  public IMarker getCompMarker() {
	  	return this.compMarker;
	  }
	  
	  /**
	   * GPS data set that will hold all Competitors position data.
	   */
	  protected GPSDataSet gpsDataSet = null;

	  public GPSDataSet getGPSDataSet() {
	  	return gpsDataSet;
	  }

	  public void setGPSDataSet(GPSDataSet dataSet) {
	  	this.gpsDataSet = dataSet;
	  }
	  
	  /**
		 * Group list this competitor belongs to.
		 */
		private CompetitorGroupList competitorGroup = null;
		
		public CompetitorGroupList getInCompetitorGroupList() {
			return competitorGroup;
		}

		public void setInCompetitorGroupList(CompetitorGroupList competitorGroup) {
			this.competitorGroup = competitorGroup;
		}

	  
	/**
	 * Get the competitors current position, located along the route if one is set. 
	 * @return current GPS position at current clock time
	 */
		public GPSPos getCurrentGPS() {
			// A null position from the data set is passed through unchanged.
			GPSPos pos = gpsDataSet.getCurrentPos();
			return locateOnRoute(pos);
		}

		/**
		 * Get the current position at the given time
		 * @param timeMs time in milliseconds since 1970
		 * @return current GPS position
		 */
		public GPSPos getCurrentGPS(long timeMs) {
			GPSPos pos = gpsDataSet.getCurrentPos(timeMs);
			return locateOnRoute(pos);
		}

		/**
		 * Get the position at the given time
		 * @param timeMs time in milliseconds since 1970
		 * @return GPS position at given time
		 */
		public GPSPos getGPS(long timeMs) {
			GPSPos pos = gpsDataSet.getPos(timeMs);
			return locateOnRoute(pos);
		}

		
		protected IPathRoute pathRoute = null;
		
		/**
		 * Uses pos.offset as the distance along the route. The result keeps gpsID, sample time,
		 * speed and direction, takes X/Y from the route coordinate and passes its Z and M values.
		 * speedAvg is copied separately because the constructor does not take it. With no route,
		 * or no coordinate found, the raw position is returned.
		 */
		private GPSPos locateOnRoute(GPSPos pos) {
			if ((pos != null) && (pathRoute != null)) {
				ICoordinate c = pathRoute.locateAlong(pos.offset);
				if (c != null) {
					GPSPos posMatched = new GPSPos(pos.gpsID, pos.sampletime, new Point2D.Double(c.getX(), c.getY()), pos.speed, pos.direction, c.getZ(), gpsDataSet.getMapProj(), c.getM());
					posMatched.speedAvg = pos.speedAvg;
					return posMatched;
				}
			}
			return pos;
		}

  /**
   * Orders the group's current popup competitor, then any popup-flagged competitor, after all
   * others. Ties are broken by standing in reverse: this at 1 and c at 3 gives 3-1=2, so the
   * leader sorts after rank 3.
   */
  public int compareTo(Competitor c) {  
  	if (competitorGroup != null) {
  		if (competitorGroup.getSelectedForPopup() == this) {
				return 1;
  		}
  	}
  	if (isSelectedforpopup() && (!c.isSelectedforpopup())) {
  			return 1;
  	}
  	if ((!isSelectedforpopup()) && c.isSelectedforpopup()) {
				return -1;
  	}
	  return c.getStandingPos() - getStandingPos();
  }
	  
	private Color originalColor;
  /**
   * Each call to the gray branches creates a new Color: RGB 100,100,100 with alpha 150.
   */
  public Color getColor() {
  	if (drawState == DrawState.InColor) {
  		return originalColor;
  	}
  	if (drawState == DrawState.InGray) {
  		return new Color(100,100,100,150);
  	}
  	return  new Color(100,100,100,150);
  }
  public Color getOriginalColor() {
  	return originalColor;
  }
  public void setColor(Color color) {
  	originalColor = color;
	  if (getCompMarker() != null) {
	  	IMarker marker = getCompMarker();
	  	// A reference comparison, so an equal but distinct Color is still pushed to the marker.
	  	if (marker.getColor() != color) {
	  		marker.setColor(color);
	  	}
	  	setCompMarker(marker);
	  }

  }
	  
  public String getNationality() {
  	return nationality;
  }
  public void setNationality(String nationality) {
  	this.nationality = nationality;
  }
  private ImageIcon compImage = null;
  public ImageIcon getCompImage() {
  	return compImage;
  }
  public void setCompImage(ImageIcon compImage) {
  	this.compImage = compImage;
  }
  private boolean selectedForPopup = false;
	
  public boolean isSelectedforpopup() {
  	return selectedForPopup;
  }
  public void selectForPopup(int delayMillis, boolean bReplaceDelay) {
  	// Inside a group, the group's timer, logo and map handling apply. Without a group only the
  	// flag is set, and nothing clears it later.
  	if (competitorGroup != null) {
  		competitorGroup.selectPopup(this, delayMillis, bReplaceDelay);
  	} else {
  		setSelectedforpopup(true);
  	}
  }
  public void setSelectedforpopup(boolean selectedForPopup) {
  	this.selectedForPopup = selectedForPopup;
  }
	public String getClassUUID() {
		return classUUID;
	}
	public void setClassUUID(String classUUID) {
		this.classUUID = classUUID;
	}
	
	public void changeTailMode() {
		// Any mode other than TAIL_ALL switches to TAIL_ALL.
		if (tailMode == TAIL_ALL) {
			tailMode = TAIL_SHORT;
		} else {
			tailMode = TAIL_ALL;
		}
	}

	
	public int getTailMode() {
		return tailMode;
	}

	@Override
	public String toString() {
		return getName();
	}
	
	public void readParams(ClientParameters cp, String name, HashMap<UUID,EventClass> classes, MarkerList markers, PicImageMap compImages, OffsetRouteData offsetRouteData) {
		
		// name is a key prefix, such as "comp3", so keys read "comp3uuid", "comp3name" and so on.
		log.debug("Competitor reading: "+name);

		uuid = cp.getParameterUUID(name+"uuid");
		this.setName(null, cp.getParameter(name+"name"));
		this.initials = cp.getParameter(name+"initials");
		// When "nameshort" is present it overrides "initials".
		if (cp.isParameter(name+"nameshort")) {
			this.initials = cp.getParameter(name+"nameshort");
			log.warn("readParams: Use of parameter nameshort is deprecated. Use initials instead");
		}

		if (cp.isParameter(name+"description")) {
			this.setDescription(cp.getParameter(name+"description"));
		}
		
		// A global key, not a prefixed one. It applies the same tail length in seconds to every
		// competitor.
		if (cp.isParameter("defaulttaillength")) {
			taleLength = cp.getParameterInt("defaulttaillength") * 1000;
		}
		
		// Precedence: the competitor's own StartTime, then RaceStartTime if longer than 2
		// characters, then RaceTrackingStartTime, then eventStartTime. If none is present the
		// start time stays 0.
		if (cp.isParameter(name+"StartTime")) {
			this.setStartTime(cp.getParameterDateLong(name+"StartTime"));
		} else
		if (cp.isParameter("RaceStartTime") && (cp.getParameter("RaceStartTime").length() > 2)) {
			this.setStartTime(cp.getParameterDateLong("RaceStartTime"));
		} else
		if (cp.isParameter("RaceTrackingStartTime")) {
			this.setStartTime(cp.getParameterDateLong("RaceTrackingStartTime"));
		} else
    if (cp.isParameter("eventStartTime")) {
      this.setStartTime(cp.getParameterDateLong("eventStartTime"));
    }
		
    
	  if (cp.isParameter(name+"ClassUUID")) {
	  	UUID cuuid = cp.getParameterUUID(name+"ClassUUID");
	  	EventClass ec = classes.get(cuuid);
	  	if (ec != null) {
	  		ec.addCompetitor(this);
	  	}
	  	
	  	// Recorded even when the UUID is missing from classes, so getClassUUID can name a class
	  	// this competitor was not added to.
	  	classUUID = cuuid.toString();
	  }
    
    UUID mUUID = null;
    // A per-competitor MarkerUUID is preferred over the shared CompMarkerUUID. The colorClone
    // result, not the list entry, is what setColor below recolors.
    if (cp.isParameter(name+"MarkerUUID")) {		
      mUUID = cp.getParameterUUID(name+"MarkerUUID");
    } else 
    if (cp.isParameter("CompMarkerUUID")) {
      mUUID = cp.getParameterUUID("CompMarkerUUID");
    }
    if (mUUID != null) {
      compMarker = markers.get(mUUID).colorClone();    
      if (compMarker != null) log.debug("Comp using marker:"+compMarker.getUUID()); 
    }
		
		// Runs after the marker is assigned, so setColor also pushes the color to the marker.
		if (cp.isParameter(name+"color")) {
			this.setColor(cp.getParameterColor(name+"color"));
		}
  	if (cp.isParameter(name+"nationality")) {
  		this.nationality = cp.getParameter(name+"nationality");
  	}
  	if (cp.isParameter(name+"selected")) {
  		int s = cp.getParameterInt(name+"selected");
  		// 0 hides the competitor from drawing; any other value shows it.
  		if (s == 0) {
  			this.setSelectedForDrawing(false);
  		} else {
  			this.setSelectedForDrawing(true);
  		}
  	}
  	if (cp.isParameter(name+"handicap")) {
  		handicapToT = cp.getParameterFloat(name+"handicap");
  	}

   	if (cp.isParameter(name+"handicapDistance")) {
  		handicapToD = cp.getParameterFloat(name+"handicapDistance");
  	}
   	
   	if (cp.isParameter(name+"RouteUUID")) {
    	UUID offsetTrackUUID = cp.getParameterUUID(name+"RouteUUID");
    	// If there is no offsetRouteData, pathRoute stays null and positions are returned as
    	// recorded.
    	if (offsetRouteData != null) {
    		pathRoute = offsetRouteData.getPathRoute(offsetTrackUUID);
    	}
  	}
  }
}

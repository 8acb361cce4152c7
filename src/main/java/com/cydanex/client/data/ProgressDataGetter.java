package com.cydanex.client.data;

import com.cydanex.client.gui.IProgressDataGetter;
import com.cydanex.client.io.TypeController;
import com.cydanex.utils.Pair;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.Route;
import com.gallato.clientmodule.data.MarkPassingsData;
import com.gallato.clientmodule.data.RouteData;
import com.gallato.clientmodule.data.containers.IDataHook;
import com.gallato.clientmodule.data.containers.MarkPassingsContainer;
import com.gallato.clientmodule.data.containers.RouteContainer;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Progress data of the viewer: hands the race's route and mark passings from the client module on
 * to the result items of all classes on the event thread, and reads the route, the leader and the
 * mark passings back from them.
 */
public class ProgressDataGetter implements IProgressDataGetter
{
	private final Map<UUID, ControlPoint> controlPoints = new HashMap<UUID, ControlPoint>();
	/**
	 * Keyed by competitor id, in the classes' order at construction; getLeader and passInfos
	 * iterate in this order, so it decides ties.
	 */
	private final Map<UUID, ResultItemBoatCompetitor> items = new LinkedHashMap<UUID, ResultItemBoatCompetitor>();
	/**
	 * routeChanged replaces this list and never changes it in place; it stays empty until a route
	 * arrives.
	 */
	private List<ControlPoint> currentRoute = new Vector<ControlPoint>();

	/**
	 * The classes' result lists must be set before.
	 */
	public ProgressDataGetter(ClientEventRaceData raceData)
	{
		for (EventClass ec : raceData.eventClassesMap.values())
		{
			for (IResultItem ri : ec.getResultList().getResults())
			{
				items.put(ri.getCompetitor().getUUID(), (ResultItemBoatCompetitor) ri);
			}
		}
	}

	/**
	 * The event's control points are taken as fixed points, the mid point of the two marks for a
	 * gate. Routes already known (from the parameter file) are handed on at once; the returned
	 * controllers go to the DataController for the updates.
	 */
	public List<TypeController> subscribe(final Race race)
	{
		// Filled before the known routes are handed on, because routeChanged drops points that are
		// not in this map.
		for (com.gallato.clientmodule.ControlPoint cp : race.getEvent().getControlPointList())
		{
			Point2D.Double first = new Point2D.Double(cp.getLon1(), cp.getLat1());
			if (cp.getHasTwoPoints())
			{
				controlPoints.put(cp.getId(), new ControlPointFixedDouble(cp.getId(), cp.getName(), cp.getName(), first,
						new Point2D.Double(cp.getLon2(), cp.getLat2())));
			}
			else
			{
				controlPoints.put(cp.getId(), new ControlPointFixed(cp.getId(), cp.getName(), cp.getName(), first));
			}
		}
		IDataHook<Route, RouteData> routeHook = new IDataHook<Route, RouteData>()
		{
			public void gotData(final Route route, final RouteData data)
			{
				// The hooks are called from the feed and pass the work to the event thread, where
				// the items are read.
				SwingUtilities.invokeLater(() -> routeChanged(race, route, data));
			}
		};
		IDataHook<RaceCompetitor, MarkPassingsData> passingsHook = new IDataHook<RaceCompetitor, MarkPassingsData>()
		{
			public void gotData(final RaceCompetitor competitor, final MarkPassingsData data)
			{
				SwingUtilities.invokeLater(() -> marksPassed(competitor, data));
			}
		};
		// Known routes are handed on in the calling thread, which for Main's startFeed is the
		// event thread.
		for (Route route : race.getEvent().getRouteList())
		{
			RouteData data = RouteContainer.get(route);
			if (data != null)
			{
				routeChanged(race, route, data);
			}
		}
		List<TypeController> controllers = new LinkedList<TypeController>();
		controllers.add(RouteContainer.subscribe(race, routeHook));
		controllers.add(MarkPassingsContainer.subscribe(race, passingsHook));
		return controllers;
	}

	/**
	 * Competitors without a route of their own follow the race's latest route.
	 */
	private void routeChanged(Race race, Route route, RouteData data)
	{
		List<ControlPoint> routePoints = new Vector<ControlPoint>();
		for (com.gallato.clientmodule.ControlPoint cp : data.getPoints())
		{
			// Null points and control points the event does not list are left out, so the route
			// can be shorter than the data.
			if (cp != null && controlPoints.containsKey(cp.getId()))
			{
				routePoints.add(controlPoints.get(cp.getId()));
			}
		}
		for (RaceCompetitor rc : race.getRaceCompetitorList())
		{
			ResultItemBoatCompetitor item = items.get(rc.getCompetitor().getId());
			// Only competitors on this route, or with no route of their own, get it.
			if (item != null && (rc.getRoute() == null || rc.getRoute().equals(route)))
			{
				item.routeChanged(routePoints);
			}
		}
		// Replaced on every call, so getCurrentRoute returns the last route received.
		currentRoute = routePoints;
	}

	private void marksPassed(RaceCompetitor rc, MarkPassingsData data)
	{
		ResultItemBoatCompetitor item = items.get(rc.getCompetitor().getId());
		// Passings of competitors without a result item are ignored.
		if (item == null)
		{
			return;
		}
		List<Pair<ControlPoint, Date>> passTimes = new LinkedList<Pair<ControlPoint, Date>>();
		for (MarkPassingsData.Entry e : data.getPassings())
		{
			// Passings of unknown control points are left out.
			if (e.getControlPoint() != null && controlPoints.containsKey(e.getControlPoint().getId()))
			{
				passTimes.add(new Pair<ControlPoint, Date>(controlPoints.get(e.getControlPoint().getId()), new Date(e.getTimestamp())));
			}
		}
		item.setMarksPassed(passTimes);
	}

	/**
	 * The latest route, whatever the time; empty before one is known.
	 */
	public List<ControlPoint> getCurrentRoute(Date t)
	{
		return currentRoute;
	}

	/**
	 * The first in the results' order among those that passed the first mark; null before that.
	 */
	public ResultItemBoatCompetitor getLeader()
	{
		ResultItemBoatCompetitor leader = null;
		for (ResultItemBoatCompetitor item : items.values())
		{
			// An index below 0 means no mark has been passed yet; the strict less-than keeps the
			// earlier one in iteration order on a tie.
			if (item.getLatestPassedControlPointIndex() >= 0 && (leader == null || item.compareTo(leader) < 0))
			{
				leader = item;
			}
		}
		return leader;
	}

	/**
	 * A new list of those who passed the mark, in the order they passed it, with their position
	 * there, the positions gained since the mark before and their rank by leg time.
	 */
	public List<CompetitorMarkPassInfo> getMarkPassInfoList(int markIndex)
	{
		List<CompetitorMarkPassInfo> infos = passInfos(markIndex);
		if (markIndex > 0)
		{
			Map<Competitor, Integer> prevPos = new HashMap<Competitor, Integer>();
			for (CompetitorMarkPassInfo prev : passInfos(markIndex - 1))
			{
				prevPos.put(prev.getCompetitor(), prev.getPos());
			}
			for (CompetitorMarkPassInfo info : infos)
			{
				Integer pos = prevPos.get(info.getCompetitor());
				if (pos != null)
				{
					// Positive when places were gained: 5th at the mark before and 2nd here gives
					// 3. Those not at the mark before get no delta.
					info.setDeltaPos(pos - info.getPos());
				}
			}
		}
		return infos;
	}

	private List<CompetitorMarkPassInfo> passInfos(int markIndex)
	{
		List<CompetitorMarkPassInfo> infos = new LinkedList<CompetitorMarkPassInfo>();
		for (ResultItemBoatCompetitor item : items.values())
		{
			Vector<MarkPassedData> marks = item.getMarksPassed();
			// Only items with a pass time at this mark are counted.
			if (marks != null && markIndex < marks.size() && marks.get(markIndex).getTime() != null)
			{
				CompetitorMarkPassInfo info = new CompetitorMarkPassInfo(item, markIndex);
				// the handicap users take it in km
				info.setDistFromStart(marks.get(markIndex).getDistFromStart() / 1000.0);
				infos.add(info);
			}
		}
		// Leg ranks start at 1.
		Collections.sort(infos, new CompetitorMarkPassInfo.CompareLegTimes());
		int legPos = 0;
		for (CompetitorMarkPassInfo info : infos)
		{
			info.setLegPos(++legPos);
		}
		// Collections.sort is stable, so equal pass times keep their leg-time order; positions
		// start at 1.
		Collections.sort(infos, new Comparator<CompetitorMarkPassInfo>()
		{
			public int compare(CompetitorMarkPassInfo a, CompetitorMarkPassInfo b)
			{
				return a.getPassTime().compareTo(b.getPassTime());
			}
		});
		int pos = 0;
		for (CompetitorMarkPassInfo info : infos)
		{
			info.setPos(++pos);
		}
		return infos;
	}
}

package com.cydanex.client.data;

import com.cydanex.client.gui.ITimeUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Computes team points per event class from result positions, where a lower total is a better team
 * score; recalculated on each timer update.
 */
public class TeamCompetitionPositionPoints implements ITimeUpdateListener
{
	public class TeamPositionPoints implements Comparable<TeamPositionPoints>
	{
		public Team Team;
		public int NumberOfUsedCompetitors;
		public int TotalPoints;
		
		@Override
		public int compareTo(TeamPositionPoints otherItem) {
			// Ascending order, so the team with the fewest points sorts first.
			return this.TotalPoints -otherItem.TotalPoints ;
		}
	}
	
	private IResultList resultList;
	private ArrayList<TeamPositionPoints> teamResults;
	private HashMap<Team,TeamPositionPoints> pointsByTeam;
	private int competitorsPerTeam;
	
	public void Init(IResultList resultList, int competitorsPerTeam)
	{
		this.competitorsPerTeam = competitorsPerTeam;
		this.resultList = resultList;
		
		// Go through results, adding teams as found...
		Vector<IResultItem> results = this.resultList.getResults();
		// Only teams seen in the result list at Init get an entry; teams appearing later are
		// skipped by CalculateTeamPoints.
		HashSet<Team> teams = new HashSet<Team>();
		HashSet<Team> unrankedTeams = new HashSet<Team>();
		for (IResultItem ri : results)
		{
			Team t = ri.getCompetitor().getTeam();
			if ( t == null )
			{
				continue;
			}
			
			teams.add(t);
		}
		
		pointsByTeam = new HashMap<Team, TeamCompetitionPositionPoints.TeamPositionPoints>(teams.size());
		teamResults = new ArrayList<TeamCompetitionPositionPoints.TeamPositionPoints>(teams.size());
		for (Team t : teams)
		{
			TeamPositionPoints tpp = new TeamPositionPoints();
			tpp.Team = t;
			pointsByTeam.put(t, tpp);
			getTeamResults().add(tpp);
		}
	}
	
	public void CalculateTeamPoints()
	{
		for (TeamPositionPoints tpp : pointsByTeam.values())
		{
			tpp.NumberOfUsedCompetitors = 0;
			tpp.TotalPoints = 0;
		}
		// Points given for each unranked or missing competitor
		int notRankedPoints = competitorsPerTeam * getTeamResults().size(); 
		IResultItem prev = null;
		int duplicatePoints = 1;
		int pointsUnranked = 1;
		
		Vector<IResultItem> results = resultList.getResults();
		for (int i = 0; i < results.size(); ++i)
		{
			IResultItem ri = results.get(i);
			Competitor c = ri.getCompetitor();
			Team t = c.getTeam();
			if ( t == null )
			{
				continue;
			}
			TeamPositionPoints tpp = pointsByTeam.get(t);
			if (tpp == null )
			{
				continue;
			}
			// Only the first competitorsPerTeam competitors of a team, in result order, are
			// counted.
			if (tpp.NumberOfUsedCompetitors >= competitorsPerTeam)
			{
				continue;
			}
			tpp.NumberOfUsedCompetitors++;

			// 	Check if this is a duplicate rank
			if (ri.getStandingNo() == Integer.MAX_VALUE)
			{
				tpp.TotalPoints += notRankedPoints;
			}
			else if (prev != null && prev.getStandingNo() == ri.getStandingNo())
			{
				tpp.TotalPoints += duplicatePoints;
			}
			else
			{
				tpp.TotalPoints += pointsUnranked;
				duplicatePoints = pointsUnranked;
			}
			// The position counter advances for every counted item, including unranked ones and
			// ties.
			pointsUnranked++;
			
			prev = ri;
		}
		
		for (TeamPositionPoints tpp : pointsByTeam.values())
		{
			// If lower that competitorsPerTeam, then fill with fixed points...
			int unrankedCount = competitorsPerTeam - tpp.NumberOfUsedCompetitors;
			if (unrankedCount > 0)
			{
				// A team with fewer finishers than competitorsPerTeam gets the unranked points for
				// each empty slot.
				tpp.TotalPoints += unrankedCount * notRankedPoints;
			}
		}
		
		// Sorted in place, so the list from getTeamResults is reordered on each recalculation.
		Collections.sort(getTeamResults());
	}

	@Override
	public void timeChanged(int tag, long newTime)
	{
		// The tag and the new time are not used; every time change triggers a full recalculation.
		CalculateTeamPoints();
	}
	
	/**
	 * create List of TeamCompetitionPositionPoints from eventclasses with the given number of competitors used for team position points
	 * Each created item is registered at the race timer for recalculation of team position points
	 * @param data - the racedata containing the event results 
	 * @param competitorPerTeam - the number of competitors from each team that should be counted
	 * @return one TeamCompetitionPositionPoints per event class
	 */
	public static List<TeamCompetitionPositionPoints> Setup(ClientEventRaceData data, int competitorPerTeam)
	{
		ArrayList<TeamCompetitionPositionPoints> teamPointsList = new ArrayList<TeamCompetitionPositionPoints>();
		for (EventClass ec : data.eventClassesMap.values())
		{
			IResultList irl = ec.getResultList();
			TeamCompetitionPositionPoints tbtp = new TeamCompetitionPositionPoints();
			tbtp.Init(irl, competitorPerTeam);
			teamPointsList.add(tbtp);
			data.mtTimer.addTimeUpdateListener(tbtp);
		}
		return teamPointsList;
	}

	/**
	 * @return the teamResults
	 */
	public ArrayList<TeamPositionPoints> getTeamResults() {
		return teamResults;
	}
}

package com.cydanex.client.data;

import com.cydanex.client.gui.TableRowComparator;

/**
 * ResultItemOffset is a result item with offset as primary effect
 */
public class ResultItemOffset implements IResultItem
{
	private IResultList resultList = null;
	private int standingNo = -1;
	private Competitor competitor;
	private boolean ascending = true;
	private boolean showStandingNo = true;
	
	public ResultItemOffset(Competitor competitor, IResultList resultList, boolean ascending)
	{
		this.competitor = competitor;
		this.resultList = resultList;
		this.ascending = ascending;
	}

	@Override
	public int getStandingNo()
	{
		return standingNo;
	}

	@Override
	public void setStandingNo(int standingNo) 
	{
		this.standingNo = standingNo;		
	}

	public boolean getShowStandingNo() 
	{
		return showStandingNo;
	}

	public void setShowStandingNo(boolean showStandingNo) 
	{
		this.showStandingNo = showStandingNo;		
	}
	
	public Competitor getCompetitor() 
	{
		return competitor;
	}

	/**
	 * Ordering runs in this sequence: entries without a GPS id go last, ordered by name; then
	 * entries without a current GPS go last; then finished entries come before unfinished ones and
	 * both finished compare by total time; otherwise by offset, in the direction set by ascending.
	 */
	public int compareTo(ResultItemOffset o) 
	{
		// returns -1,0,1 if this item is <,=,> then the compared item
		// competitors without a gps id (-1) are sorted after the others
		
		if ((competitor.getCurrentGPS()!=null && o.getCompetitor().getCurrentGPS()!=null))
		{
		// check for gpsID:
			if (competitor.getCurrentGPS().gpsID==-1 && o.getCompetitor().getCurrentGPS().gpsID!=-1)
				return 1; //   I'm greater than if I don't have the ID set
			else if (competitor.getCurrentGPS().gpsID!=-1 && o.getCompetitor().getCurrentGPS().gpsID==-1)
				return -1; // I am less than you.
			else if (competitor.getCurrentGPS().gpsID==-1 && o.getCompetitor().getCurrentGPS().gpsID==-1)
				return competitor.getName().compareTo(o.getCompetitor().getName()); // no gps id, we compare names
		}
		
		if (competitor.getCurrentGPS() == null && o.getCompetitor().getCurrentGPS() == null)
			return 0;
		else if (competitor.getCurrentGPS() == null)
			return 1;
		else if (o.competitor.getCurrentGPS() == null)
			return -1;
		
		long myFinTime = 0;
		long herFinTime = 0;
		
		// A finish time of 0 means none; it counts only once the latest GPS sample is later than
		// the finish.
		if (competitor.getFinishTime() != 0 && competitor.getCurrentGPS() != null)
		{	
			// counts as finished only if the finish time lies before the latest GPS reading
			
			if (competitor.getFinishTime() < competitor.getCurrentGPS().sampletime.getTime())
			{
			// if crossed fin-line compute total time!
			
				myFinTime = competitor.getFinishTime() - competitor.getStartTime();
			}
		}
		
		if (o.getCompetitor().getFinishTime() != 0 && o.getCompetitor().getCurrentGPS() != null)
		{	
			// counts as finished only if the finish time lies before the latest GPS reading
			if (o.getCompetitor().getFinishTime() < o.getCompetitor().getCurrentGPS().sampletime.getTime())
			{
				herFinTime = o.getCompetitor().getFinishTime() - o.getCompetitor().getStartTime();
			}
		} 
		
		// If only one side has finished, the finished side comes first.
		if (herFinTime != 0 && myFinTime != 0) // both have finished - compare to finish times
		{
			return TableRowComparator.compareLongs(myFinTime, herFinTime, true);
		}
		else if (myFinTime != 0)
			return -1;
		else if (herFinTime != 0)
			return 1;
		else if (competitor.getCurrentGPS().offset > o.getCompetitor().getCurrentGPS().offset)
		{
			if (ascending)
				return 1;
			else
				return -1;
		}
		else if (competitor.getCurrentGPS().offset < o.getCompetitor().getCurrentGPS().offset)
		{
			if (ascending)
				return -1;
			else
				return 1;
		}
		else
			return 0;
		    	
	}

	@Override
	public int compareTo(IResultItem o2) 
	{
		 // Items of another type compare as equal.
		 if (o2 instanceof ResultItemOffset)
		 {
			return compareTo((ResultItemOffset)o2);
		 }
		 else return 0;
	}
	
	public IResultList getResultList()
	{
		return resultList;
	}

}

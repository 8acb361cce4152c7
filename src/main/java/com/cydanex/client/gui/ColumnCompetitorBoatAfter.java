/*
 * Table column showing how far a boat is behind. A finished boat shows its time gap to the first
 * entry of its result list as "+m:ss". A boat still racing shows its distance behind, in metres or
 * kilometres. Sorting puts finished boats first, ordered by total time, and then the rest, ordered
 * by distance behind.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnCompetitorBoatAfter extends IColumnData
{
	private final String header;
	/**
	 * Default width in pixels; updateColumnModel sets min, max and preferred to it, so the column
	 * cannot be resized.
	 */
	private int width = 37;
	
    @Override
	public void setWidth(int width)
	{
		this.width = width;
	}
	public ColumnCompetitorBoatAfter()
	{
		this.header = "after";
	}
	public ColumnCompetitorBoatAfter(String header, int width)
	{
		this.header = header;
		this.width = width;
	}
	@Override
	public Object getHeader() 
	{
		return header;
	}

	@Override
	public Object getValue(IResultItem ri) 
    {
    	ResultItemBoatCompetitor rpc = (ResultItemBoatCompetitor) ri;
    	
    	if (rpc.getFinishTime() != null)
		{
			// The leader is taken as element 0 of the result list, so the gap is only meaningful
			// while that list has the leader first.
			ResultItemBoatCompetitor riLeader = (ResultItemBoatCompetitor)rpc.getResultList().getResults().get(0);

    		if (rpc.getFinishTime() == null )
    		{
    			return "-";
    		}
			
			if (riLeader.getFinishTime() == null )
			{
				return "-";
			}
			
			// Integer division drops the milliseconds: a 125000 ms gap gives 125 s, shown as
			// "+2:05". Minutes are not folded into hours.
			long diff = (rpc.getFinishTime().getTime() - riLeader.getFinishTime().getTime()) / 1000; // diff in seconds
			return "+" + (diff/60) + ":" + ((diff%60)/10)	+ ((diff%60)%10);  // minutes:seconds, seconds as two digits
		}
    	else
    	{
        	double distBehind = rpc.getDistBehind();
        	
        	if (Double.isNaN(distBehind))
        	{
        		return "-";
        	}
        	// Below 9999 the value is truncated to whole metres, so 9998.7 shows as "9998m". Above
        	// it, the kilometres are shown with one truncated decimal: 12345 gives 12 and 345/100
        	// = 3, shown as "12.3km".
        	if (distBehind < 9999)
        	{
        		return (long)distBehind + "m";
        	}
        	else
        	{
        		return (long)(distBehind/1000) + "." + (long) ((distBehind%1000) / 100) + "km";
        	}
    	}
    }

	@Override
	public void updateColumnModel(TableColumn column)
	{
		column.setHeaderValue(getHeader());
		column.setMaxWidth(width);
		column.setMinWidth(width);
		column.setPreferredWidth(width);
		
		DefaultTableCellRenderer r = new DefaultTableCellRenderer();
		r.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
    	column.setCellRenderer(r);
	}

	@Override
	public int getHorizontalAlignment()
	{
		return DefaultTableCellRenderer.RIGHT;
	}
	
	//hints that the column can be sorted 
	@Override
	public boolean canSort() {
		return true;
	}
	
	//compares value of column 
	@Override
	public int compare(IResultItem lhs, IResultItem rhs) {
		
		try {
			ResultItemBoatCompetitor lhsBoat = (ResultItemBoatCompetitor) lhs;
			ResultItemBoatCompetitor rhsBoat = (ResultItemBoatCompetitor) rhs;
			// A negative result sorts lhs first, so finished boats come before unfinished ones.
			if (lhsBoat.getFinishTime() != null && rhsBoat.getFinishTime() == null) 
			{
				// Has a time will always lead, but negated (so return negative value)
				return -1;
			}
			else if (lhsBoat.getFinishTime() == null && rhsBoat.getFinishTime() != null)
			{
				// Has a time will always lead
				return +1;
			}
			else if (lhsBoat.getFinishTime() == null && rhsBoat.getFinishTime() == null)
			{
				// They will normally have a distance behind
				return new Double(lhsBoat.getDistBehind()).compareTo(new Double(rhsBoat.getDistBehind()));
			}
			else
			{
				// Both boats have finished, so they are ordered by total time, with the smaller
				// value first.
				return new Double(lhsBoat.getTotalTime()).compareTo(new Double(rhsBoat.getTotalTime()));
			}
		}
		catch (Exception e) {
			// Any exception, such as a failed cast for an item of another type, makes the pair
			// compare as equal.
			return 0;
		}
	}
}

/*
 * Table column showing how far a boat is behind on handicap-adjusted figures. A finished boat
 * shows the difference between its handicap course time and that of the first result-list entry as
 * "+m:ss". A boat still racing shows its handicap distance behind, in metres or kilometres.
 * Sorting puts finished boats first, ordered by handicap course time, and then the rest, ordered
 * by handicap distance behind.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnCompetitorBoatAfterHandicap extends IColumnData
{
	private final String header;
	private int width = 37;
	
    @Override
	public void setWidth(int width)
	{
		this.width = width;
	}
	public ColumnCompetitorBoatAfterHandicap()
	{
		this.header = "after";
	}
	public ColumnCompetitorBoatAfterHandicap(String header, int width)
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

    		// The difference is divided by 1000 and then truncated to whole seconds: a difference
    		// of 65400 gives 65.4 and then 65, shown as "+1:05". A difference of 3725000 gives
    		// "+62:05", because minutes are not folded into hours.
    		double t = (rpc.getCourseTimeHandicap() - riLeader.getCourseTimeHandicap())/1000.0;
    		
			long l = new Double(t).longValue();
			
			return "+" + (l/60) + ":" + ((l%60)/10)	+ ((l%60)%10);  // minutes:seconds, seconds as two digits
		}
    	else
    	{
        	double distBehindHandicap = rpc.getDistBehindHandicap();
        	
        	if (Double.isNaN(distBehindHandicap))
        	{
        		return "-";
        	}
        	// Below 9999 the value is whole metres, such as 512.9 shown as "512m". Above it, 12345
        	// gives "12.3km" from 12 and a truncated 345/100 = 3.
        	if (distBehindHandicap < 9999)
        	{
        		return (long)distBehindHandicap + "m";
        	}
        	else
        	{
        		return (long)(distBehindHandicap/1000) + "." + (long) ((distBehindHandicap%1000) / 100) + "km";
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
			// A negative result sorts lhs first, so finished boats lead and unfinished ones follow
			// by handicap distance behind.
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
				return new Double(lhsBoat.getDistBehindHandicap()).compareTo(new Double(rhsBoat.getDistBehindHandicap()));
			}
			else
			{
				// Both boats have finished, so they are ordered by handicap course time, with the
				// smaller value first.
				return new Double(lhsBoat.getCourseTimeHandicap()).compareTo(new Double(rhsBoat.getCourseTimeHandicap()));
			}
		}
		catch (Exception e) {
			// Any exception, such as a failed cast, makes the pair compare as equal.
			return 0;
		}
	}
}

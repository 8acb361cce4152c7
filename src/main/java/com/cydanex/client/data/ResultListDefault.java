package com.cydanex.client.data;

import com.cydanex.client.gui.IColumnData;
import com.cydanex.client.gui.TableRowComparator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class ResultListDefault implements IResultList
{
	public enum ResultListDefaultType { OffsetIncreasing, OffsetDecreasing } ;
        
	private TableRowComparator comparator;

	private Vector<IResultItem> items = new Vector<IResultItem>();
	
	/**
	 * The list holds only offset items; the type picks the sort direction.
	 */
	public ResultListDefault(List<Competitor> competitors, ResultListDefaultType resultType, TableRowComparator comparator)
	{
		switch (resultType)
		{
            case OffsetIncreasing:
                for (Competitor comp : competitors)
                {
                    items.add(new ResultItemOffset(comp, this, true));
                }
                break;
            case OffsetDecreasing:
                for (Competitor comp : competitors)
                {
                    items.add(new ResultItemOffset(comp, this, false));
                }
                break;
		}
		
		this.comparator = comparator;
	}
	
	private boolean pagingEnabled = false;
	private int pagesize = 10;
	private int currentpage = 1;
	
	public void enablePaging(int pagesize)
	{
		this.pagingEnabled = true;
		this.pagesize = pagesize;
	}
	
	public void nextPage()
	{
		++currentpage;
	}

	public void previousPage()
	{
		if (currentpage > 1) --currentpage;
	}
	
	@Override
	public Vector<IResultItem> getResults()
	{
		if (pagingEnabled)
		{
			Vector<IResultItem> page = new Vector<IResultItem>(items);
			
			// Each later page drops pagesize - 1 items after the first, keeping item 0 in place;
			// e.g. page 3 with size 10 removes 18. nextPage has no upper bound, so removal stops
			// once only the first item is left.
			for (int i=0 ; i<((currentpage-1) * (pagesize-1)) && page.size() > 1 ; ++i)
			{
				page.remove(1); // the first item stays on every page
			}
			return page;
		}
		else return items;
	}

 	public void timeChanged(int timeCode, long timeVal)
	{
		
		// order them properly, then set the standing numbers
		
		Collections.sort(items);
		
		int i = 0;
		
		for (IResultItem r : items)
		{
			r.setStandingNo(++i);
		}
		
		Collections.sort(items, comparator);		
	}

	@Override
	public Comparator<IResultItem> getComparator()
	{
		return comparator;
	}

	@Override
	public Vector<IColumnData> getColumnData()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
	

}

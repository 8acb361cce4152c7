package com.cydanex.client.data;

import com.cydanex.client.gui.IColumnData;
import com.cydanex.client.gui.TableRowComparator;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * The result list of one class: a ResultItemBoatCompetitor per competitor, recalculated, numbered
 * by standing and ordered by the table's comparator on each time update.
 */
public class ResultListBoatCompetitor implements IResultList
{
	private final Vector<IResultItem> items = new Vector<IResultItem>();
	private final Vector<IColumnData> columnData;
	private final TableRowComparator comparator;

	/**
	 * The columns are kept as given, and the comparator is built from them once.
	 */
	public ResultListBoatCompetitor(List<Competitor> competitors, ClientEventRaceData raceData, Vector<IColumnData> columnData)
	{
		for (Competitor comp : competitors)
		{
			items.add(new ResultItemBoatCompetitor(comp, this, raceData));
		}
		this.columnData = columnData;
		this.comparator = new TableRowComparator(columnData);
	}

	@Override
	public Vector<IResultItem> getResults()
	{
		return items;
	}

	/**
	 * Standing numbers follow the items' own order (finished first, then the shortest distance to
	 * finish); the distance behind is counted from the first of them.
	 */
	public void timeChanged(int timeCode, long timeVal)
	{
		// Every item is recalculated before any sorting, because the order depends on the new
		// numbers.
		for (IResultItem r : items)
		{
			((ResultItemBoatCompetitor) r).calcKeyNumbers(timeCode, timeVal);
		}

		// The natural order gives the standings; the table's comparator only orders the display at
		// the end.
		Collections.sort(items);

		int i = 0;
		for (IResultItem r : items)
		{
			r.setStandingNo(++i);
		}

		// An empty list gets no distances.
		if (!items.isEmpty())
		{
			// A leader at 1200 to finish and another boat at 1500 gives 300 behind; the leader
			// itself gets 0.
			double leaderDistToFinish = ((ResultItemBoatCompetitor) items.firstElement()).getDistToFinish();
			for (IResultItem r : items)
			{
				((ResultItemBoatCompetitor) r).setDistBehind(((ResultItemBoatCompetitor) r).getDistToFinish() - leaderDistToFinish);
			}
		}

		// Sorted last, so the standing numbers and distances do not depend on the displayed column
		// order.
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
		return columnData;
	}
}

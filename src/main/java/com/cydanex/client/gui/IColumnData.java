package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

import java.util.Comparator;

import javax.swing.table.TableColumn;

/**
 * Base class for classes that handle "column data" in tables. 
 * Each class is responsible for displaying one type of data, such as 
 * current speed, nationality etc. 
 */
public abstract class IColumnData implements Comparator<IResultItem> {

	
	/* If true, sort ascending, else descending */
	private boolean sortAscending; 

	/**
	 * Columns start in descending order unless told otherwise.
	 */
	public IColumnData(boolean sortAscending)
	{
		this.sortAscending = sortAscending; 
	}

	public IColumnData()
	{
		this(false); 
	}

	/**
	 * Returns the value that will be used as table header value
	 */
	public abstract Object getHeader(); 	
	/**
	 * Return the value of the cell of table for given object 
	 * @param obj Result item shown in the row
	 */
	public abstract Object getValue(IResultItem obj);
	
	/** 
	 * Configures a table column according to the settings for 
	 * the current column type, if any.
	 */
	public abstract void updateColumnModel(TableColumn column);
	
	public abstract int getHorizontalAlignment();
	
	
	/** Returns true if this column can be sorted. */ 
	public boolean canSort() {return false;}
	
	
	/* Returns true if sort direction is ascending */
	public boolean getSortAscending() {return this.sortAscending; }
	/* Toggles the sorting direction from ascending to descending */
	public void toggleSortDirection() 
	{
		this.sortAscending = !this.sortAscending; 
	}
	
	@Override
	public int compare(IResultItem o1, IResultItem o2)
	{
		// With the default of 0 all rows compare equal; sortable columns override this.
		return 0; 
	}
	 
	
	
	/** Set width of the column in the table */
	public abstract void setWidth(int w);

	
}

package com.cydanex.client.gui;

import com.cydanex.client.data.IResultList;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model with one row per item of a result list, in the list's current order, and one
 * column per column data object.
 */
public class ResultTableModel extends AbstractTableModel {

	private final IResultList resultList;
	private final Vector<IColumnData> columns;

	/**
	 * Column indices here are model indices: column i of the table is columns.get(i).
	 */
	public ResultTableModel(IResultList resultList, Vector<IColumnData> columns) {
		this.resultList = resultList;
		this.columns = columns;
	}

	public IColumnData getColumnData(int column) {
		return columns.get(column);
	}

	@Override
	public String getColumnName(int column) {
		// The header is turned into text this way whatever type it has.
		return String.valueOf(columns.get(column).getHeader());
	}

	public int getRowCount() {
		// The list is read on every call, so sorting it in place reorders the rows once a data
		// change is fired.
		return resultList.getResults().size();
	}

	public int getColumnCount() {
		return columns.size();
	}

	public Object getValueAt(int row, int column) {
		return columns.get(column).getValue(resultList.getResults().get(row));
	}
}

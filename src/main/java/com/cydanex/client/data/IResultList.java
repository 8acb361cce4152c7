/*
 * Time-update listener exposing a list's result items, the comparator that orders them and its
 * column descriptions.
 */
package com.cydanex.client.data;

import com.cydanex.client.gui.IColumnData;
import com.cydanex.client.gui.ITimeUpdateListener;

import java.util.Comparator;
import java.util.Vector;

public interface IResultList extends ITimeUpdateListener
{
  public Vector<IResultItem> getResults();
  public Comparator<IResultItem> getComparator();
  
  public Vector<IColumnData> getColumnData();
}

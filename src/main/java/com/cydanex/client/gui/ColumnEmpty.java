/*
 * A spacer column: every cell is blank, the header is empty unless given, and the width is fixed
 * (10 by default, but each constructor sets it).
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

import javax.swing.JLabel;
import javax.swing.table.TableColumn;

public class ColumnEmpty extends IColumnData
{ private String      header = "";
  private int    width=10;

  public ColumnEmpty(int width)
    { this.width=width;
    }

  public ColumnEmpty(String header,int width)
    { this.width=width;
      this.header=header;
    }

  @Override
  public Object getHeader()
    { return(header);
    }

  @Override
  public void setWidth(int w)
    { width=w;
    }

  @Override
  public Object getValue(IResultItem resultItem)
    { return("");
    }

  @Override
  public void updateColumnModel(TableColumn col)
    { col.setHeaderValue(getHeader());

      // Equal minimum, maximum and preferred widths keep the spacer at exactly this size.
      col.setMaxWidth(width);
      col.setMinWidth(width);
      col.setPreferredWidth(width);
    }

  @Override
  public int getHorizontalAlignment()
    { return(JLabel.LEFT); }
}

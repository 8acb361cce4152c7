/*
 * Shows the time elapsed from the competitor's start time to the sample time of their latest GPS
 * fix, formatted HH:mm:ss in UTC; the cell is "-" without a fix. The width is fixed and can be
 * changed through setWidth.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.IResultItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnCompetitorTime extends IColumnData
{ private int width=30;
  private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
  private String header;

  public ColumnCompetitorTime(String pheader,int pwidth)
    { // elapsed time, so format without any time zone offset
      timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      header=pheader;
      width=pwidth;
    }

  @Override
  public Object getHeader()
    { return(header);
    }

  @Override
  public Object getValue(IResultItem resultItem)
    { Date startDate=new Date(resultItem.getCompetitor().getStartTime());
      GPSPos p;

      if ((p=resultItem.getCompetitor().getCurrentGPS())!=null)
         { long mSecs=p.sampletime.getTime()-startDate.getTime();

           Date diff=new Date(mSecs);

           return(timeFormat.format(diff));
         }
      else
         return(new String("-"));
    }

  @Override
  public void updateColumnModel(TableColumn col)
    { col.setHeaderValue(getHeader());

      col.setMaxWidth(width);
      col.setMinWidth(width);
      col.setPreferredWidth(width);

      DefaultTableCellRenderer renderer=new DefaultTableCellRenderer();
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);
      col.setCellRenderer(renderer);
    }

  @Override
  public int getHorizontalAlignment()
    { return(JLabel.RIGHT); }

  @Override
  public void setWidth(int width)
    { this.width=width;
    }
}

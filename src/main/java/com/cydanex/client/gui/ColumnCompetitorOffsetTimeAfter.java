/*
 * Shows how long ago the leader passed the point where this competitor is now. It walks back
 * through the leader's GPS history to find when the leader's offset equalled this competitor's
 * current offset, interpolating between two samples where needed. It then subtracts that moment
 * from this competitor's latest sample time and shows the gap as HH:mm:ss in UTC; if the moment
 * cannot be found, the cell is "-".
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.GPSDataSet;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.IResultItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.table.TableColumn;

public class ColumnCompetitorOffsetTimeAfter extends IColumnData
{ private String header;
  private int    width;
  /**
   * Each instance has its own formatter; the constructor switches it to UTC so the elapsed gap has
   * no zone offset added.
   */
  private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

  public ColumnCompetitorOffsetTimeAfter(String header,int width)
    { timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      this.header=header;
      this.width=width;
    }

  @Override
  public Object getHeader()
    { return(header);
    }

  @Override
  public Object getValue(IResultItem resultItem)
    { GPSPos posLeader;
      GPSDataSet dataLeader;
      double offset;      

      // The leader's own row and competitors without a GPS fix show "-".
      if (resultItem.getStandingNo()==1)
         return("-");

      if ((posLeader=resultItem.getCompetitor().getCurrentGPS())==null)
         return("-");

      offset=posLeader.offset;

      IResultItem leader=null;
      // The leader is the first row with standing number 1.
      for (IResultItem res:resultItem.getResultList().getResults())
          if (res.getStandingNo()==1)
          { leader=res;
            break;
          }

      if (leader==null)
         return("-");

      dataLeader=leader.getCompetitor().getGPSDataSet();

      GPSPos p=dataLeader.getCurrentPos();
      boolean found=false;
      long time=0;

      // Walks from the leader's current position through prev. The oldest sample, which has no
      // prev, is never tested. The first sample at or behind the target offset gives its own time.
      // Otherwise, if the previous sample lies before the target, the time is interpolated: with p
      // at 1000 m and 100 s, pp at 800 m and 80 s, and a target of 900 m, frac is 0.5 and the time
      // is 90 s.
      while (p!=null && !found)
       { if (p.prev!=null)
            { if (p.offset<=offset)   // exact match (time found)
                 { found=true;
                   time=p.sampletime.getTime();
                 }
              else
                 if (p.prev.offset<offset)  // interpolate between p and p.prev
                   { GPSPos pp=p.prev;
                     double frac=(p.offset-offset) / (p.offset-pp.offset);

                     found=true;
                     time=(long)((1.0-frac)*  p.sampletime.getTime() +
                                 frac*     pp.sampletime.getTime());
                   }
            }
         p=p.prev;
       }

      if (found)
         return(timeFormat.format(new Date(posLeader.sampletime.getTime()-time)));
      else
         return(new String("-"));
    }

  @Override
  public void updateColumnModel(TableColumn col)
    { col.setHeaderValue(getHeader());

      col.setMaxWidth     (width);
      col.setMinWidth     (width);
      col.setPreferredWidth(width);
    }

  @Override
  public int getHorizontalAlignment()
    { return(JLabel.RIGHT); }

  @Override
  public void setWidth(int width)
    { throw new UnsupportedOperationException("Not supported yet.");
    }
}

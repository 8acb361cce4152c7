/*
 * Shows rowing results for rows that must be ResultItemBoatCompetitor instances. For finished
 * boats, the first row of the result list shows its own total time and every other boat shows
 * "+m:ss" behind it. Unfinished boats show their current time, or "---" when that is 0. Sorting
 * puts finished boats first, orders them by total time and orders unfinished boats by distance
 * behind.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnCompetitorRowingAfter extends IColumnData
{ private final String header;
  private int    width;

  @Override
  public void setWidth(int w)   {  width=w; }

  /**
   * Default header "after" and width 37.
   */
  public ColumnCompetitorRowingAfter()
    { this.header = "after";
      this.width=37;
    }

  public ColumnCompetitorRowingAfter(String header,int width)
    { this.header = header;
      this.width=width;
    }

  @Override
  public Object getHeader()
    { return(header);
    }

  @Override
  public Object getValue(IResultItem resultItem)
    { ResultItemBoatCompetitor rbc=(ResultItemBoatCompetitor)resultItem;
      
      if (rbc.getFinishTime()!=null &&
          rbc.getStartTime()!=null )
         { ResultItemBoatCompetitor leaderItem=(ResultItemBoatCompetitor)rbc.getResultList().getResults().get(0);
       
           // The gap is truncated to whole seconds, then printed as minutes, the tens digit and
           // the units digit of the seconds, so 125 s gives "+2:05".
           long timeDiff=(rbc.getTotalTime()-leaderItem.getTotalTime())/1000;
       
           // The leader row shows its own total time in the same m:ss layout instead of "+0:00".
           if (leaderItem.equals(rbc))
              return((rbc.getTotalTime()/1000)/60+":"+((rbc.getTotalTime()/1000)%60)/10+((rbc.getTotalTime()/1000)%10));
           else
              return("+"+(timeDiff/60)+":"+(timeDiff%60)/10+(timeDiff%10));
         }
      else
         if (rbc.getCurrentTime()!=0)
            return((rbc.getCurrentTime()/1000)/60+":"+((rbc.getCurrentTime()/1000)%60)/10+((rbc.getCurrentTime()/1000)%10));
         else
            return(new String("---"));
    }

  @Override
  public void updateColumnModel(TableColumn col)
    { col.setHeaderValue(getHeader());

      col.setMaxWidth     (width);
      col.setMinWidth     (width);
      col.setPreferredWidth(width);

      DefaultTableCellRenderer renderer=new DefaultTableCellRenderer();
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);
      col.setCellRenderer(renderer);
    }

   @Override
   public int getHorizontalAlignment()
    { return(JLabel.RIGHT); }

  @Override
  public boolean canSort()  { return(true); }

  @Override
  public int compare(IResultItem tr1,IResultItem tr2)
   { try
      { ResultItemBoatCompetitor rb1=(ResultItemBoatCompetitor)tr1;
        ResultItemBoatCompetitor rb2=(ResultItemBoatCompetitor)tr2;

        // Sort direction is never consulted here, so the order is the same whichever way the
        // column is sorted.
        if (rb1.getFinishTime()!=null &&
            rb2.getFinishTime()==null)
           return(-1);
        else
           if (rb1.getFinishTime()==null &&
               rb2.getFinishTime()!=null)
              return(1);
           else
             if (rb1.getFinishTime()==null &&
                 rb2.getFinishTime()==null)   // no one arrived so compare only distance back
                return(new Double(rb1.getDistBehind()).compareTo(new Double(rb2.getDistBehind())));
             else
                return(new Double(rb1.getTotalTime()).compareTo(new Double(rb2.getTotalTime())));
      }
     catch(Exception e)
      { return(0);
      }
   }
}

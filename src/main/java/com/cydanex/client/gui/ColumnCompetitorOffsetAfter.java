/*
 * Fills a results-table cell with how far a competitor trails the competitor holding standing 1.
 * If both have a usable finish time, the cell shows the time gap as "+[h:]mm:ss". Otherwise it
 * shows the gap between their GPS offsets, converted to the chosen unit. Sorting follows the same
 * split: it uses total times when both rows have them, and otherwise the offsets from
 * ColumnCompetitorOffset.getOffset. updateColumnModel pins the column to one width and
 * right-aligns its cells.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.IResultItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnCompetitorOffsetAfter extends IColumnData
{ private DecimalFormatSymbols symbols;
  private DecimalFormat        format;
  /**
   * Unit of the distance gap; offsets are read as meters and converted in getValue. The header and
   * width defaults apply only to the two-argument constructor.
   */
  private ColumnCompetitorOffset.OffsetIn offsetUnit = ColumnCompetitorOffset.OffsetIn.meters;
  private String               header        = "+km";
  private int                  width         = 30;
  /**
   * Shared by all instances and set to UTC, so the minutes and seconds of a gap do not depend on
   * the default time zone's offset.
   */
  private static SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss");
  static { timeFormat.setTimeZone(TimeZone.getTimeZone("UTC")); }

  @Override
  public void setWidth(int w)   {  width=w; }

  public ColumnCompetitorOffsetAfter(ColumnCompetitorOffset.OffsetIn offsetIn,String format)
     { offsetUnit=offsetIn;
       // The decimal separator is forced to '.', so the output does not follow the default locale.
       symbols=new DecimalFormatSymbols();
       symbols.setDecimalSeparator('.');
       // A given pattern is used as is; without one, meters show whole numbers ("0") and other
       // units show two decimals ("0.00").
       if (format!=null)
          this.format=new DecimalFormat(format,symbols);
       else
          if (offsetUnit==ColumnCompetitorOffset.OffsetIn.meters)
             this.format=new DecimalFormat("0",symbols);
          else
             this.format=new DecimalFormat("0.00",symbols);
     }

  /**
   * Same as the first constructor, but it also replaces the default header and width.
   */
  public ColumnCompetitorOffsetAfter(ColumnCompetitorOffset.OffsetIn offsetIn,String format,String header,int width)
     { offsetUnit=offsetIn;
       this.header=header;
       this.width=width;
       symbols=new DecimalFormatSymbols();
       symbols.setDecimalSeparator('.');
       
       if (format!=null)
          this.format=new DecimalFormat(format,symbols);
       else
          if (offsetUnit==ColumnCompetitorOffset.OffsetIn.meters)
             this.format=new DecimalFormat("0",symbols);
          else
             this.format=new DecimalFormat("0.00",symbols);
     }

  @Override
  public Object getHeader()
    { return(header);
    }

  @Override
  public Object getValue(IResultItem item)
    { double offset,leaderOffset;
      IResultItem leaderItem=null;

      // Only the first row with standing number 1 is taken as the leader; if no row has it, the
      // cell is "-".
      for (IResultItem leader:item.getResultList().getResults())
          if (leader.getStandingNo()==1)
          { leaderItem=leader;
            break;
          }

      if (leaderItem!=null)
      {
         // A finish time of 0 means the competitor has not finished.
         if (item.getCompetitor().getFinishTime()!=0) // competitor finished
            {// Compute time difference
             long thisTotalTime=0;
             long leaderTime  =0;
             
             // A total time is counted only when the finish time is earlier than the latest GPS
             // sample; otherwise it stays 0 and the distance gap is used instead.
             if (item.getCompetitor().getCurrentGPS()!=null)
                if (item.getCompetitor().getFinishTime()<
                    item.getCompetitor().getCurrentGPS().sampletime.getTime())
                   thisTotalTime=item.getCompetitor().getFinishTime()-
                                 item.getCompetitor().getStartTime();
                
             if (leaderItem.getCompetitor().getCurrentGPS()!=null)
                 if (leaderItem.getCompetitor().getFinishTime()<
                     leaderItem.getCompetitor().getCurrentGPS().sampletime.getTime())
                   leaderTime=leaderItem.getCompetitor().getFinishTime()-
                              leaderItem.getCompetitor().getStartTime();
             
             if (thisTotalTime!= 0 &&
                 leaderTime  != 0)
               {
             // Hours are shown only for gaps of 3600000 ms or more. For example, 3725000 ms gives
             // "+1:" plus "02:05" from the UTC mm:ss format, so "+1:02:05"; 125000 ms gives
             // "+02:05".
             long diff=thisTotalTime-leaderTime;
             String minuteString="+";
             if (diff/3600000>0)
                minuteString+=String.valueOf(diff/3600000)+":";
            
             return(minuteString+timeFormat.format(new Date(diff)));
               }
            }

      // Reached when this competitor has not finished or either total time is 0; the gap is then
      // taken from the offset field of both latest GPS fixes.
      GPSPos current       =item.getCompetitor().getCurrentGPS();
      GPSPos currentOfLeader=leaderItem.getCompetitor().getCurrentGPS();

      if (current       != null &&
          currentOfLeader != null)
         { offset      =current.offset;
           leaderOffset=currentOfLeader.offset;

           // Positive when the leader is further along; km scales by 0.001 and nm by 1/1852, so 1500 m
           // shows as "1.50" in km.
           double disBehind=(leaderOffset-offset);
           if (offsetUnit==ColumnCompetitorOffset.OffsetIn.km) disBehind=disBehind*0.001;
           else if (offsetUnit==ColumnCompetitorOffset.OffsetIn.nm) disBehind=disBehind/1852;

           return(format.format(disBehind));
         }
      }

      // Either GPS fix is missing, or no leader was found.
      return(new String("-"));
    }

  @Override
  public void updateColumnModel(TableColumn col)
    { col.setHeaderValue(getHeader());

      // Equal minimum, maximum and preferred widths stop the user from resizing the column.
      col.setMaxWidth     (width);
      col.setMinWidth     (width);
      col.setPreferredWidth(width);

      DefaultTableCellRenderer renderer=new DefaultTableCellRenderer();
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);
      col.setCellRenderer(renderer);
    }

  @Override
  public boolean canSort(){ return(true); }

  @Override
  public int compare(IResultItem tr1,IResultItem tr2)
   { long time1=0,time2=0;

     // Uses the same finished-time rule as getValue: a row has a time only when its finish lies
     // before its latest GPS sample.
     if (tr1.getCompetitor().getFinishTime()!=0)
         if (tr1.getCompetitor().getCurrentGPS()!=null)
            if (tr1.getCompetitor().getFinishTime()<
                tr1.getCompetitor().getCurrentGPS().sampletime.getTime())
              time1=tr1.getCompetitor().getFinishTime()-
                    tr1.getCompetitor().getStartTime();

     if (tr2.getCompetitor().getFinishTime()!=0)
         if (tr2.getCompetitor().getCurrentGPS()!=null)
            if (tr2.getCompetitor().getFinishTime()<
                tr2.getCompetitor().getCurrentGPS().sampletime.getTime())
              time2=tr2.getCompetitor().getFinishTime()-
                    tr2.getCompetitor().getStartTime();

     // Times are compared with the negated sort flag, while offsets use the flag unchanged. If
     // either row lacks a time, both rows are compared by offset.
     if (time2!=0 &&
         time1!=0)
        return(TableRowComparator.compareLongs(time1, time2,!getSortAscending()));
     else
        if (TableRowComparator.compareDoubles(ColumnCompetitorOffset.getOffset(tr1),
                                              ColumnCompetitorOffset.getOffset(tr2),getSortAscending())!=0)
           return(TableRowComparator.compareDoubles(
                    ColumnCompetitorOffset.getOffset(tr1),
                    ColumnCompetitorOffset.getOffset(tr2),getSortAscending()));
        else
          return (0);
   }
  @Override
  public int getHorizontalAlignment()
    { return(JLabel.RIGHT); }
}

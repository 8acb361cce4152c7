/*
 * Shows an averaged speed taken from the latest GPS fix at a chosen slot of its speedAvg array, in
 * km/h, knots or min/km pace. For a competitor whose finish lies before their latest fix, that
 * value is replaced by the average over the whole race: the offset at the finish time divided by
 * the total time. Sorting ignores speed: it orders rows by total time when both have one, and
 * otherwise by offset, exactly as ColumnCompetitorOffsetAfter does.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.IResultItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnCompetitorSpeedAvg extends IColumnData
{ private String header="km/h";
  private int    width=30;
  /**
   * Slot read from GPSPos.speedAvg; it must be a valid index for that array, or getSpeed throws.
   */
  private final int avgIndex;
  private          SpeedIn speedIn=SpeedIn.KmH;
  static private   DecimalFormatSymbols symbols;
  static private   DecimalFormat format;
  
  static {
           symbols=new DecimalFormatSymbols();
           symbols.setDecimalSeparator('.');
           format=new DecimalFormat("0.0",symbols);
         }

  public enum SpeedIn { KmH,Knots, MinKm };

  /**
   * The header follows the unit, and the width stays at the default of 30.
   */
  public ColumnCompetitorSpeedAvg(SpeedIn speedIn,int avgIndex)
    { this.speedIn=speedIn;

      switch (this.speedIn)
      { case KmH:
               header="km/h";
               break;
        case Knots:
               header="knots";
               break;
        case MinKm:
               header="min/km";
               break;
      }
      
      this.avgIndex=avgIndex;
    }

  public ColumnCompetitorSpeedAvg(SpeedIn speedIn,String header,int width,int avgIndex)
    { this.speedIn=speedIn;
      this.header=header;
      this.width=width;
      
      this.avgIndex=avgIndex;
    }

  @Override
  public Object getHeader()
    { return(header);
    }
  @Override
  public void setWidth(int w) { width=w; }
  
  @Override
  public Object getValue(IResultItem resultItem)
    { double speed;

      speed=getSpeed(resultItem);

      // This check runs before the finished branch, so even a finished competitor shows "-"
      // without a fix or when the slot holds NaN.
      if (Double.isNaN(speed))
         return("-");

      // Finished competitor: average speed from the offset at the finish and the total time
      if (resultItem.getCompetitor().getFinishTime()!=0) // competitor finished
         if (resultItem.getCompetitor().getCurrentGPS()!=null)  
            if (resultItem.getCompetitor().getFinishTime()<
                resultItem.getCompetitor().getCurrentGPS().sampletime.getTime())
                { long totalTime=resultItem.getCompetitor().getFinishTime()-
                                 resultItem.getCompetitor().getStartTime();

                  Date timeLastWayPoint=resultItem.getCompetitor().getCurrentGPS().sampletime;

                  // The offset at the finish time is taken as the distance covered, in meters.
                  double offsetFinish=resultItem.getCompetitor().
                                           getCurrentGPS(resultItem.getCompetitor().
                                                         getFinishTime()).offset;

                  resultItem.getCompetitor().getCurrentGPS(timeLastWayPoint.getTime());

                  // Meters become km and milliseconds become hours: 10000 m in 3000000 ms is 10 /
                  // 0.8333, which gives 12.0 km/h.
                  speed=offsetFinish/1000 / (Double.valueOf(totalTime)/3600000);
                }

      switch (speedIn)
      { case KmH:
             return(format.format(speed));
        case Knots:
             return(format.format(speed/1.852));
        case MinKm:
                 // As in the plain speed column, NaN or speeds under 1 km/h show "-:--"; otherwise
                 // the pace is 60/speed with seconds truncated.
                 if (!(speed>=1))
                    return(new String("-:--"));

                 double minPerKm=(60.0/speed);
                 int    min     =(int)minPerKm;
                 int    sec     =(int)((minPerKm-min)*60);

                 String s="" + sec;
                 if (sec<10) s="0"+s;

                 return(new String(""+min+":"+s));
      }
      
      return "-";      
    }

  private double getSpeed(IResultItem resultItem)
    { Competitor comp;
      GPSPos     pos;

      if ((comp=resultItem.getCompetitor())==null)
         return(Double.NaN);

      if ((pos=comp.getCurrentGPS())==null)
         return(Double.NaN);

      // The slot index is not range-checked here.
      return(pos.speedAvg[avgIndex]);
    }

  @Override
  public void updateColumnModel(TableColumn col)
    { col.setHeaderValue(getHeader());

      col.setMinWidth(width);
      col.setMaxWidth(width);
      col.setPreferredWidth(width);

      DefaultTableCellRenderer renderer=new DefaultTableCellRenderer();
      renderer.setHorizontalAlignment(SwingConstants.RIGHT);
      col.setCellRenderer(renderer);
    }

  @Override
  public boolean canSort()  { return(true); }

  @Override
  public int compare(IResultItem tr1,IResultItem tr2)
   { long time1=0,time2=0;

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

     // Times are compared with the negated sort flag and offsets with the flag unchanged.
     if (time2!=0 &&
         time1!=0)
        return(TableRowComparator.compareLongs(time1,time2,!getSortAscending()));
     else
        if (TableRowComparator.compareDoubles(ColumnCompetitorOffset.getOffset(tr1),
                                              ColumnCompetitorOffset.getOffset(tr2),getSortAscending())!=0)
          return(TableRowComparator.compareDoubles(ColumnCompetitorOffset.getOffset(tr1),
                                              ColumnCompetitorOffset.getOffset(tr2),getSortAscending()));
        else
          return (0);
   }

  @Override
  public int getHorizontalAlignment()
    { return(JLabel.RIGHT); }
}

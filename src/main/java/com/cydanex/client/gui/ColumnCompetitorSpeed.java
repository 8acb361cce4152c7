/*
 * Shows each competitor's speed from their latest GPS fix, in km/h, knots or as a min/km pace. A
 * missing item, competitor or fix gives "-". Sorting compares the raw speed values, with NaN
 * standing for a missing fix.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.IResultItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnCompetitorSpeed extends IColumnData
{ private String header="km/h";
  private int    width=30;
  private          SpeedIn speedIn=SpeedIn.KmH;
  /**
   * Shared by all instances: one decimal with '.' as the separator, whatever the locale.
   */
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
  public ColumnCompetitorSpeed(SpeedIn speedIn)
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
    }

  public ColumnCompetitorSpeed(SpeedIn speedIn,String header,int width)
    { this.speedIn=speedIn;
      this.header=header;
      this.width=width;
    }

  @Override
  public void setWidth(int w)   {  width=w; }

  @Override
  public Object getHeader()
    { return(header);
    }

  @Override
  public Object getValue(IResultItem resultItem)
    { double speed;

      if (resultItem==null)
        return "-";
      if (resultItem.getCompetitor()==null)
         return("-");
      if (resultItem.getCompetitor().getCurrentGPS()==null)
         return("-");
      
      // The stored speed is taken as km/h; knots divide it by 1.852.
      speed=resultItem.getCompetitor().getCurrentGPS().speed;
      
      switch (speedIn)
      { case KmH:
             return(format.format(speed));
        case Knots:
             return(format.format(speed/1.852));
        case MinKm:
                 // The negated test also catches NaN, so NaN and speeds below 1 km/h show "-:--".
                 // Pace is 60 divided by speed, with seconds truncated: 14 km/h gives 4.2857 min,
                 // so "4:17", and 12 km/h gives "5:00".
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

  /**
   * Returns NaN instead of failing when the competitor or fix is missing, so compare can rank
   * those rows.
   */
  static private double getSpeed(IResultItem item)
    { Competitor comp;
      GPSPos     pos;

      if ((comp=item.getCompetitor())==null)
         return(Double.NaN);

      if ((pos=comp.getCurrentGPS())==null)
         return(Double.NaN);

      return(pos.speed);
    }

  @Override
  public int compare(IResultItem tr1,IResultItem tr2)
   { return(TableRowComparator.compareDoubles(getSpeed(tr1),
                                              getSpeed(tr2),
                                              getSortAscending()));
   }

  @Override
  public int getHorizontalAlignment()
    { return(JLabel.RIGHT); }
}

/*
 * Shows the competitor's team name, left-aligned, or "-" when there is no team or the team has no
 * name. Sorting compares names without regard to case, and rows without a name always go last,
 * whichever the sort direction.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.IResultItem;

import javax.swing.JLabel;
import javax.swing.table.TableColumn;

public class ColumnCompetitorTeam extends IColumnData
{ private String header = "team";
  private int    width=50;

  @Override
  public void setWidth(int w)   {  width=w; }

  /**
   * Default header "team" and width 50.
   */
  public ColumnCompetitorTeam()
    { this.header = "team";
    }

  public ColumnCompetitorTeam(String header,int width)
    { this.header=header;
      this.width=width;
    }

  /**
   * Keeps the default width of 50.
   */
  public ColumnCompetitorTeam(String header)
    { this.header=header;
    }

  @Override
  public Object getHeader()
    { return(header);
    }

  @Override
  public Object getValue(IResultItem resultItem)
    { Competitor comp=resultItem.getCompetitor();
      if (comp.getTeam()!=null)
         if (comp.getTeam().getName()!=null)
            return(comp.getTeam().getName());
         else
            return(new String("-"));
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
    { return(JLabel.LEFT); }

  @Override
  public boolean canSort()  { return(true); }

  /**
   * Returns null for a missing competitor, team or name, so compare can push such rows to the end.
   */
  static protected String getTeam(IResultItem i)
   { Competitor comp;
     
     if ((comp=i.getCompetitor())==null)
        return(null);
     
     if (comp.getTeam()==null)
         return(null);
     
     if (comp.getTeam().getName()==null)
         return(null);
     
     return(comp.getTeam().getName());
   }
  
  @Override
  public int compare(IResultItem tr1,IResultItem tr2)
   { String lhsRaw,rhsRaw;

     lhsRaw=getTeam(tr1);
     rhsRaw=getTeam(tr2);
     
     // Nulls are handled before the direction is applied, so rows without a name sort last in both
     // directions.
     if (lhsRaw==null && rhsRaw==null) return(0);
     if (rhsRaw==null) return(-1);
     if (lhsRaw==null) return(1);
     
     // An ascending sort swaps the operands, so the name order is reversed compared with a plain
     // lhs-to-rhs comparison.
     if (getSortAscending())
        return rhsRaw.compareToIgnoreCase(lhsRaw);
     else
        return lhsRaw.compareToIgnoreCase(rhsRaw);
   }
}

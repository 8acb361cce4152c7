/*
 * Sortable result entry holding a standing number and whether to show it, with access to its
 * competitor and owning list.
 */
package com.cydanex.client.data;

public interface IResultItem extends Comparable<com.cydanex.client.data.IResultItem>
{
  
  public int getStandingNo();
  public void setStandingNo(int standingNo);
  
  public boolean getShowStandingNo();
  public void setShowStandingNo(boolean showStandingNo);
  
  public Competitor getCompetitor();
  public IResultList getResultList();
}

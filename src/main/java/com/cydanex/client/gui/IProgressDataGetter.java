/*
 * Declares what progress views need from their data source: the route of control points at a given
 * time, the current leader and the mark-pass records for a competitor id.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.CompetitorMarkPassInfo;
import com.cydanex.client.data.ControlPoint;
import com.cydanex.client.data.ResultItemBoatCompetitor;

import java.util.Date;
import java.util.List;

public interface IProgressDataGetter 
{
	public List<ControlPoint> getCurrentRoute(Date t);
	public ResultItemBoatCompetitor getLeader();
	public List<CompetitorMarkPassInfo> getMarkPassInfoList(int comp_id);
}

/*
 * Receives a competitor's compressed position together with its source and distance from start.
 */
package com.cydanex.client.data;

import com.cydanex.dataflow.data.PositionCompressed;

import java.util.UUID;

public interface IGPSDataHandler
{
  public void newCompetitorPos(UUID competitorUUID, long sourceID, PositionCompressed pos, double distFromStart);
}

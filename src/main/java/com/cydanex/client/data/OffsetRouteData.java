/*
 * Loads path routes once from a URL at construction and looks them up by UUID.
 */
package com.cydanex.client.data;

import com.gallato.api.route.IPathRoute;
import com.gallato.event.TextPathRouteReader;

import java.net.URL;
import java.util.List;
import java.util.UUID;

public class OffsetRouteData
{
  private final List<IPathRoute> routes;
  
  public OffsetRouteData(URL routeDataURL)
  {
    routes = TextPathRouteReader.buildRoutes(routeDataURL);
  }
  
  public IPathRoute getPathRoute(UUID routeUUID)
  {
    // Linear search that returns null when no routes were built or no id matches.
    if(routes != null)
    {
      for(IPathRoute route : routes)
        if(route.getId().equals(routeUUID))
        {
          return route;
        }    
    }
    return null;
  }

  public List<IPathRoute> getRoutes()
  {
    return routes;
  }
}

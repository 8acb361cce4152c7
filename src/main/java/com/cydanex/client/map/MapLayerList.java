/*
 * Maps a layer index to a raster map set layer, with the layers built from client parameters.
 */
package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.map.IMapProj;

import java.util.HashMap;

// ----------------------------------------------------------------------
public class MapLayerList extends HashMap<Integer,IMapLayer> {
    
    private static final Logger logger = Logger.getLogger(MapLayerList.class);
    
    public void readParams(ClientParameters params,String id,IMapProj mapProj) {
        
        logger.debug("MapLayerList reading: "+id);
        
        // Checks indices 1 to 999 and allows gaps; each index with a "maplayer<i>name" key under
        // the prefix becomes a layer stored under that index.
        for (int i=1;i<1000;i++) {
            if (params.isParameter(id+"maplayer"+i+"name")) {
               String mapName = params.getParameter(id+"maplayer"+i+"name");
               MapLayerRasterMapSet mapRasterSet = new MapLayerRasterMapSet(mapName);
               mapRasterSet.readParams(params,id+"maplayer"+i,mapProj); 
               this.put(new Integer(i), mapRasterSet);    
            }
        }
    }
    
}
// ----------------------------------------------------------------------

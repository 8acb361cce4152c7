/*
 * Maps nation names to flag icons read from numbered client parameters.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.map.MapLayerRasterMap;

import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

public class NationalityFlags extends HashMap<String, ImageIcon>
{
  private static final Logger logger = Logger.getLogger(NationalityFlags.class);
  
  public void readParams(ClientParameters parameters, String prefix)
  {
    logger.debug("NationalityFlags reading: " + prefix);
    ImageIcon tmpimage = null;

    // Checks all 1000 indices without stopping at gaps. A nation listed twice keeps the flag of
    // its higher index, and flags for which loadImage returns null are left out.
    for (int i = 0; i < 1000; i++)
    {
      if (parameters.isParameter(prefix + "Nation" + i) == true)
      {
        String nation = parameters.getParameter(prefix + "Nation" + i);
        URL url = parameters.getParameterURL(prefix + "Nation" + i + "Flag");

        tmpimage = MapLayerRasterMap.loadImage(url, null);

        if (tmpimage != null)
        {
          this.put(nation, tmpimage);
        }
      }
    }
  }
}

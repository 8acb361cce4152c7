/*
 * Maps image UUIDs to icons described in client parameters. readParams collects each image's UUID,
 * type, description and URL on the calling thread, then hands the list to a background thread.
 * That thread loads each image, stores it through addPicImage and attaches it to any competitor
 * whose parameters name that UUID as picture or icon. The map therefore fills in gradually after
 * readParams returns.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.map.MapLayerRasterMap;

import java.net.URL;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import javax.swing.ImageIcon;

public class PicImageMap extends HashMap<UUID, ImageIcon>
{
  private static final Logger logger = Logger.getLogger(PicImageMap.class);

  /**
   * Plain holder for one image's parameters, collected before any loading starts.
   */
  private final class PicImageInfo
  {
    private UUID uuid;
    private String type;
    private String description = "";
    private URL url;

    public PicImageInfo(UUID uuid, String type, String description, URL url)
    {
      this.uuid = uuid;
      this.type = type;
      this.description = description;
      this.url = url;
    }

    public final UUID getUuid()
    {
      return uuid;
    }

    public final String getType()
    {
      return type;
    }

    public final String getDescription()
    {
      return description;
    }

    public final URL getUrl()
    {
      return url;
    }
  }

  /**
   * Runs the loading and competitor hookup off the calling thread; owner is the enclosing map.
   */
  private final class ImageLoaderThread extends Thread
  {
    private PicImageMap owner;
    private Vector<PicImageInfo> images;
    private CompetitorMap competitors;
    private ClientParameters params;

    public ImageLoaderThread(Vector<PicImageInfo> images, CompetitorMap competitors, ClientParameters params)
    {
      super();
      owner = PicImageMap.this;
      this.images = images;
      this.competitors = competitors;
      this.params = params;
    }

    @Override
    public final void run()
    {
      // now go and load the images
      for (PicImageInfo image : images)
      {
        ImageIcon tmpimage = MapLayerRasterMap.loadImage(image.getUrl(), null);

        // addPicImage skips a null icon or UUID, so a failed load leaves no map entry.
        owner.addPicImage(image.getUuid(), tmpimage, image.getType(), image.getDescription());

        // parse parameter file for competitors using this picture
        for (int i = 1; i < 1000; i++)
        {
          // Competitor keys are read as Comp1, Comp2 and so on, without the map's prefix. The scan
          // ends at the first index lacking a uuid entry.
          String tmpprefix = "Comp" + String.valueOf(i);

          if (this.params.isParameter(tmpprefix + "uuid") == false)
          {
            break;
          }
          // hook the pic to the UUID
          if (this.params.isParameter(tmpprefix + "PictureUUID") == true)
          {
            UUID uuid = this.params.getParameterUUID(tmpprefix + "PictureUUID");

            if (image.getUuid().equals(uuid) == true)
            {
              // Any exception from the lookup or setter is printed, and the scan continues with
              // the next competitor.
              try
              {
                Competitor comp = competitors.get(this.params.getParameterUUID(tmpprefix + "uuid"));
                comp.setCompImage(tmpimage);
              }
              catch (Exception e)
              {
                e.printStackTrace();
              }
            }
          }
          // hook the icon to the UUID
          if (this.params.isParameter(tmpprefix + "IconUUID") == true)
          {
            UUID uuid = this.params.getParameterUUID(tmpprefix + "IconUUID");

            if (image.getUuid().equals(uuid) == true)
            {
              // Same matching for icons, but exceptions here are swallowed without output.
              try
              {
                Competitor comp = competitors.get(this.params.getParameterUUID(tmpprefix + "uuid"));
                comp.setCompIcon(tmpimage);
              }
              catch (Exception e)
              {
              }
            }
          }
        }
      }
    }
  }

  public PicImageMap()
  {
  }

  public void addPicImage(UUID uuid, ImageIcon icon, String type, String description)
  {
    if (uuid == null || icon == null)
    {
      return;
    }

    // The description becomes type and description joined by a colon; for example, type icon and
    // description red give icon:red.
    icon.setDescription(type + ":" + description);
    put(uuid, icon);
  }

  public void readParams(ClientParameters params, String prefix, CompetitorMap competitors)
  {
    logger.debug("PicImageMap reading:" + prefix);

    Vector<PicImageInfo> tmpImageInfo = new Vector<PicImageInfo>();

    // All 1000 indices are checked, and an index without a uuid entry is skipped rather than
    // ending the scan.
    for (int i = 0; i < 1000; i++)
    {
      String tmpprefix = prefix + "image" + i;
      String uuidprefix = tmpprefix + "uuid";

      if (params.isParameter(uuidprefix) == false)
      {
        continue;
      }

      UUID uuid = params.getParameterUUID(uuidprefix);
      // Defaults used when the type or description parameter is absent.
      String type = "image";
      String description = "";

      if (params.isParameter(tmpprefix + "type") == true)
      {
        type = params.getParameter(tmpprefix + "type");
      }
      if (params.isParameter(tmpprefix + "description") == true)
      {
        description = params.getParameter(tmpprefix + "description");
      }

      URL url = params.getParameterURL(tmpprefix + "image");

      PicImageInfo tmpimageinfo = new PicImageInfo(uuid, type, description, url);
      tmpImageInfo.add(tmpimageinfo);
    }

    // now give all loading of images to a separate thread, so it can run in the background
    ImageLoaderThread tmploader = new ImageLoaderThread(tmpImageInfo, competitors, params);
    // Returns right away; images and competitor pictures appear once the thread gets to them.
    tmploader.start();
  }
}

/*
 * Groups several raster map layers into one layer, kept in ascending z-order. readParams builds a
 * child MapLayerRasterMap for each numbered map entry under the given path and keeps only those
 * that load and calibrate. drawMapLayer then paints the children in list order, so children with a
 * higher z-order are drawn over lower ones.
 */
package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.map.IMapProj;

import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

public class MapLayerRasterMapSet implements IMapLayer{
	private static final Logger logger = Logger.getLogger(MapLayerRasterMapSet.class);
	public String name;
	private int zOrder=1;
	/**
	 * Sorted by getZOrder in ascending order; addMapLayer keeps it that way.
	 */
	private LinkedList<IMapLayer>layers=new LinkedList<IMapLayer>();
	private boolean visible=true;

	public MapLayerRasterMapSet(String name)
	{
		this.name=name;	
	}


	//Add a map maplayer to the set
	public void addMapLayer(IMapLayer newlayer)
	{
		//Find list position
		ListIterator iterator = layers.listIterator();
		boolean found=false;
		while (iterator.hasNext())
		{
			IMapLayer patch = (IMapLayer) iterator.next();
			// Stops at the first layer with a strictly greater z-order, and stepping back puts the
			// cursor just before it. Layers with an equal z-order go after existing ones, and if
			// none is greater the cursor is at the end and the layer is appended. Example:
			// z-orders 1,3 plus a new 2 give 1,2,3.
			if (patch.getZOrder()>newlayer.getZOrder())
			{
				found=true;
				break;
			}
		}
		if (found&&iterator.hasPrevious())
		{
			iterator.previous();
		}

		//Insert at this position
		iterator.add(newlayer);				
	}


	//Remove a map maplayer from the set
	public void removeMapLayer(IMapLayer newlayer)
	{
		layers.remove(newlayer);			
	}


	//Draw the map maplayer
	public void drawMapLayer(Graphics2D g,MTMapCanvas canvas)
	{
		//Draw all patches
		Iterator<IMapLayer> iterator = layers.iterator();
		while (iterator.hasNext())
		{
			IMapLayer layer = iterator.next();			
			// A failure in one child is logged, and the remaining children still draw.
			try
			{
				layer.drawMapLayer(g,canvas);
			}catch (Exception ex)
			{
				logger.error("Error drawing maplayer: raster: "+canvas.getName());
			}
		}
	}

	public int getZOrder() {
		return(zOrder);
	}

	public void readParams(ClientParameters params,String path,IMapProj mapProj) 
	{
		logger.debug("MapLayerRasterMapSet reading: "+path);
		if (params.isParameter(path+"zorder")) zOrder=params.getParameterInt(path+"zorder");
		if (params.isParameter(path+"visible")) visible = params.getParameterBoolean(path+"visible");

		//Load map entries
		for(int i=1;i<1000;i++)
		{
			if (params.isParameter(path+"map"+i))
			{
				String mapname = params.getParameter(path+"map"+i);
				MapLayerRasterMap rasterMapLayer = new MapLayerRasterMap(mapname);
				if (rasterMapLayer.readParams(params,path+"map"+i,mapProj))
				{
					addMapLayer(rasterMapLayer);				
				}
			}
		}	
	}

	@Override
	public boolean isVisible() {
		return(visible);
	}

	@Override
	public void setVisible(boolean b) {
		visible=b;
	}

	public boolean isStatic() {
		return true;
	}
}

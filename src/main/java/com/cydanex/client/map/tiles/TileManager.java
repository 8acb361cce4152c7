/*
 * Hands out Tile objects from a cache capped at 256 entries, which evicts the least recently used
 * one. Tile downloads run on one shared pool, using the base URL given at construction.
 */
package com.cydanex.client.map.tiles;

import com.cydanex.utils.Threads;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TileManager {

	private final Map<TileKey,Tile> tileCache=new LimitedHashMap<TileKey,Tile>(256);
	/**
	 * With an unbounded queue, ThreadPoolExecutor never grows past its 10 core threads, so at most
	 * 10 downloads run at once.
	 */
	private final ExecutorService executor=new ThreadPoolExecutor(10, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS,
			    new LinkedBlockingQueue<Runnable>(), new Threads.ThreadFactory("TILE-"));
	private final String baseUrl;
	
	public TileManager(String baseUrl){
		this.baseUrl=baseUrl;
	}
	
	public Tile get(final TileKey key){
		return tileCache.get(key);
	}
	
	public Tile getOrCreate(final TileKey key){
		Tile t=tileCache.get(key);
		if (t==null){
			t=new Tile(key);
			tileCache.put(key, t);
		}
		return t;
	}
	
	public void fetchImage(final Tile tile, final Tile.FetchSuccess success) {
		tile.fetchImage(baseUrl,executor,success);
	}
	
}

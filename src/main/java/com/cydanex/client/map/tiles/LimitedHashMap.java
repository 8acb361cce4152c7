/*
 * A map capped at maxEntries, held in access order, that evicts the least recently accessed entry
 * once a put exceeds the cap.
 */
package com.cydanex.client.map.tiles;

import java.util.LinkedHashMap;
import java.util.Map;

public class LimitedHashMap<K,V> extends LinkedHashMap<K, V> {
	
	private final int maxEntries;
	
	public LimitedHashMap(final int maxEntries){
		super(16,0.75f,true);
		this.maxEntries=maxEntries;
	}
	
	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size()>maxEntries;
	}
	

}

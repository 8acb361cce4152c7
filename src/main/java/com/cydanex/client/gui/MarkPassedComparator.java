/*
 * Orders mark-pass records by a selectable key and direction. changeAndToggle sets the key,
 * flipping the direction when the same key is chosen again. Each key compares one field, or a
 * speed derived from distance and leg time, in ascending order and multiplies the result by
 * sortDirection, so -1 reverses the order. Keys outside the listed constants fall back to
 * position.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.CompetitorMarkPassInfo;

import java.util.Comparator;

public class MarkPassedComparator implements Comparator<CompetitorMarkPassInfo> {

	public static final int BY_POSITION = 0;
	public static final int BY_NAME = 1;
	public static final int BY_INITIALS = 2;
	public static final int BY_TIME = 3;
	public static final int BY_LEGPOS = 4;
	public static final int BY_LEGTIME = 5;
	public static final int BY_SOG = 6;
	public static final int BY_VMG = 7;
	public static final int BY_TOPSPEED = 8;
	public static final int BY_DISTANCE = 9;
	
	public static final int SORT_ASCENDING = 1;
	public static final int SORT_DESCENDING = -1;
	
	// 0 until changeAndToggle is called: every comparison is then equal
	private int sortDirection=0;
	private int sortKey=BY_POSITION;
	
	
	@Override
	public int compare(CompetitorMarkPassInfo markPassA, CompetitorMarkPassInfo markPassB) {
		
		switch (sortKey) {
		case BY_INITIALS:
			// String compareTo can return values other than 1 or -1; multiplying by the direction
			// still flips the sign. Comparison is case-sensitive, so "Zed" sorts before "bob".
			return sortDirection* markPassA.getCompetitor().getInitials().compareTo(markPassB.getCompetitor().getInitials());
		case BY_NAME:
			return sortDirection* markPassA.getCompetitor().getName().compareTo(markPassB.getCompetitor().getName());
		case BY_POSITION:
			if(markPassA.getPos()<markPassB.getPos() ) return -1*sortDirection;
			if(markPassA.getPos()>markPassB.getPos() ) return 1*sortDirection;
			return 0;
		case BY_LEGPOS:
			if(markPassA.getLegPos()<markPassB.getLegPos() ) return -1*sortDirection;
			if(markPassA.getLegPos()>markPassB.getLegPos() ) return 1*sortDirection;
			return 0;
		case BY_TIME:
			return sortDirection*compareLongs(markPassA.getTotalTime(),markPassB.getTotalTime());
		case BY_LEGTIME:
			return sortDirection*compareLongs(markPassA.getLegTime(),markPassB.getLegTime());
		case BY_SOG:
			// Speed is distance divided by leg time in seconds: 1,200 over 300,000 ms gives 1,200
			// / 300 = 4.
			return sortDirection*compareDoubles(markPassA.getTravelledDistance() / (markPassA.getLegTime() / 1000), markPassB.getTravelledDistance() / (markPassB.getLegTime() / 1000));
		case BY_VMG:
			return sortDirection*compareDoubles(markPassA.getVMG(), markPassB.getVMG());
		case BY_TOPSPEED:
			return sortDirection*compareDoubles(markPassA.getMaxSpeed(), markPassB.getMaxSpeed());
		case BY_DISTANCE:
			return sortDirection*compareDoubles(markPassA.getTravelledDistance(), markPassB.getTravelledDistance());
		default:
			// Default is position
			if(markPassA.getPos()<markPassB.getPos() ) return -1*sortDirection;
			if(markPassA.getPos()>markPassB.getPos() ) return 1*sortDirection;
			return 0;
		}
	};
	
	/**
	 * Compares rather than subtracts, so values far apart cannot overflow the int result.
	 */
	private static int compareLongs(long longA, long longB){
		if(longA<longB) return -1;
		if(longA>longB) return 1;
		return 0;
	}
	
	private static int compareDoubles(double longA, double longB){
		if(longA<longB) return -1;
		if(longA>longB) return 1;
		return 0;
	}

	/**
	 * For example with key BY_NAME ascending, choosing BY_NAME again gives descending; choosing
	 * BY_TIME then gives ascending on the new key. From the initial direction 0, reselecting
	 * BY_POSITION gives ascending.
	 */
	public void changeAndToggle(int sortBy) {
		if(sortKey==sortBy){
			if(sortDirection==SORT_ASCENDING){
				sortDirection=SORT_DESCENDING;
			}else{
				sortDirection=SORT_ASCENDING;
			}
		}else{
			sortDirection=SORT_ASCENDING;
			sortKey=sortBy;
		}
	}

}

package com.cydanex.client.data;

import java.util.Comparator;
import java.util.Date;

public class CompetitorMarkPassInfo {

		private final ResultItemBoatCompetitor resultItem;
		private final long legTime;
		private final long totalTime;
		private final int markIndex;
		private int pos = 0;
		private int deltaPos = 0; //Difference to previous mark
		private int legPos = 0;
		private double legDist = Double.NaN;
		
		private double distFromStart;
		
		/**
		 * Constructor for a mark pass info. The information is part of a ResultItemBoatCompetitor.
		 * The raw passing times and the mark pass information are held in the 
		 * ResultItemBoatCompetitor.
		 * @param resultItem
		 * @param markIndex Mark this is about
		 */
		public CompetitorMarkPassInfo(ResultItemBoatCompetitor resultItem, int markIndex) {
			this.resultItem = resultItem;
			this.markIndex = markIndex;
			// Mark 0 is the start: times are 0 and legDist stays NaN.
			if (markIndex == 0) {
				this.legTime = 0;
				this.totalTime = 0;
				this.distFromStart = Double.NaN;
				return;
			}
			Date dStart = resultItem.getPassTime(0);
			Date dLast = resultItem.getPassTime(markIndex-1);
			Date dNext = resultItem.getPassTime(markIndex);
			// A missing pass time gives 0, which the comparators and getVMG treat as no data.
			this.legTime = ((dLast != null) && (dNext != null))?(dNext.getTime()-dLast.getTime()):0;
			this.totalTime = ((dStart != null) && (dNext != null))?(dNext.getTime()-dStart.getTime()):0;
			if (legTime != 0) {
				double ldLegDist = resultItem.getLegDist(markIndex-1);
			}
			this.legDist = resultItem.getLegDist(markIndex-1);
			this.distFromStart = Double.NaN;
		}
		
		public Competitor getCompetitor() {
			return resultItem.getCompetitor();
		}
		
		/**
		 * Leg time in milliseconds
		 * @return Leg time in milliseconds
		 */
		public long getLegTime() {
			return legTime;
		}
		
		/**
		 * VMG for the leg.
		 * @return Velocity made good for leg, Double.NaN if no data.
		 */
		public double getVMG() {
			if (legTime != 0) {
				// Leg distance times 3600 over ms; for example 1.0 distance unit over 600000 ms
				// gives 0.006.
				double legVMG = 3600.0 * resultItem.getLegDist(markIndex-1) / legTime; 
				return legVMG;
			} else {
				return Double.NaN;
			}
		}

		/**
		 * Time the mark was passed. 
		 * @return date of passing time of mark.
		 */
		public Date getPassTime() {
			return resultItem.getPassTime(markIndex);
		}
		
		/**
		 * Difference of position on this vs previous mark.
		 */
		public int getDeltaPos() {
			return deltaPos;
		}
		
		public double getDistFromStart() {
			return this.distFromStart;
		}

		public void setDistFromStart(double distFromStart) {
			this.distFromStart = distFromStart;
		}
		
		public void setDeltaPos(int deltaPos) {
			this.deltaPos = deltaPos;
		}
		
		public int getLegPos() {
			return this.legPos;
		}
		
		public void setLegPos(int legPos) {
			this.legPos = legPos;
		}
		
		public int getPos() {
			return this.pos;
		}
		
		public void setPos(int pos) {
			this.pos = pos;
		}

		public static class CompareMarkTimes implements Comparator<CompetitorMarkPassInfo> {

			public int compare(CompetitorMarkPassInfo cmp1, CompetitorMarkPassInfo cmp2) {
				Date d1 = cmp1.getPassTime();
				Date d2 = cmp2.getPassTime();
				// Null pass times sort last. Two equal times, or two missing times, compare as equal.
				if (d1 == null && d2 == null) {
					return 0;
				} else if (d2 == null) {
					return -1;
				} else if (d1 == null) {
					return 1;
				} else if (d1.getTime() > d2.getTime()) {
					return 1;
				} else if (d1.getTime() < d2.getTime()) {
					return -1;
				} else {
					return 0;
				}
			}
			
		}
		
		public static class CompareLegTimes implements Comparator<CompetitorMarkPassInfo> {

			public int compare(CompetitorMarkPassInfo cmp1, CompetitorMarkPassInfo cmp2) {
				long l1 = cmp1.getLegTime();
				long l2 = cmp2.getLegTime();
				// A leg time of 0 means no data and sorts last.
				if (l1 == 0) l1 = Long.MAX_VALUE;
				if (l2 == 0) l2 = Long.MAX_VALUE;

				if (l1 < l2) {
					return -1;
				} else if (l1 > l2) {
					return 1;
				} else {
					return 0;
				}
			}
			
		}
		
		public static class CompareCompetitor implements Comparator<CompetitorMarkPassInfo> {

			public int compare(CompetitorMarkPassInfo cmp1, CompetitorMarkPassInfo cmp2) {
				return cmp1.getCompetitor().getUUID().compareTo(cmp2.getCompetitor().getUUID());
			}
			
		}
		
		public static class ComparePos implements Comparator<CompetitorMarkPassInfo> {

			public int compare(CompetitorMarkPassInfo cmp1, CompetitorMarkPassInfo cmp2) {
				// Plain subtraction; positions are small ints, so it does not overflow.
				return cmp1.getPos()-cmp2.getPos();
			}
			
		}

		public long getTotalTime() {
			return totalTime;
		}
		
		public double getTravelledDistance() {
			// Needs an entry at markIndex in the passed marks, or get throws.
			return ((MarkPassedData) resultItem.getMarksPassed().get(markIndex)).getTravelledDistance();
		}
		
		public double getLegDist() {
			return legDist;
		}
		
		public double getMaxSpeed() {
			return resultItem.getMaxSpeed(markIndex);
		}
}

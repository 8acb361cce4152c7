/*
 * Holds one timed offset value for a race competitor and turns a subscribed data stream into such
 * values. subscribe builds a sequence receiver that decodes each incoming record, resolves its
 * competitor through Helpers and hands a new instance to the callback. Records whose competitor
 * cannot be resolved are skipped, and the returned TypeController carries the data flow. Instances
 * are immutable, and equality adds a tolerant offset check to the time-based equality of
 * TimeObject.
 */
package com.gallato.clientmodule.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.io.ISequenceDataReceiver;
import com.cydanex.client.io.SequenceDataController;
import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.data.DataCompetitorPositionOffset;
import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.Comparators;
import com.cydanex.utils.StringUtils;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;

/**
 * Position offset of a competitor.
 */
public class CompetitorPositionOffsetData extends TimeObject {
	private static final Logger logger = Logger.getLogger(CompetitorPositionOffsetData.class);
	/**
	 * Shared by every instance of this class; each newAttKey call draws a fresh key from it.
	 */
	private static AttachmentKeys attachmentKeys = new AttachmentKeys();
	private final double offset;

	public static AttKey newAttKey() { return attachmentKeys.newKey(); }

	/**
	 * Delegates to the private constructor, which ignores the extra byte argument.
	 */
	CompetitorPositionOffsetData(long time, double offset) {
		this(time, offset, (byte)0);
	}
	private CompetitorPositionOffsetData(long time, double offset, byte dummy) {
		super(time);
		this.offset = offset;
	}

	public double getOffset() { return offset; }

	/**
	 * Subscribes to (historical and live) data updates.
	 * @param race race of interest
	 * @param callback callback to receive competitor offset data
	 * @param startTime first data to retrieve
	 * @param endTime last data to retrieve
	 * @return data-controlling object needed to stop data flow
	 */
	public static TypeController subscribe(final Race race, final ICallbackData<RaceCompetitor, CompetitorPositionOffsetData> callback, long startTime, long endTime) {
		final Event event = race.getEvent();

		// Identifies the stream by event id, race id and the fixed code 22; the same event and
		// race are captured for competitor lookup in the receiver.
		TypeDescriptor type = new TypeDescriptor(event.getId(), race.getId(), 22);
		ISequenceDataReceiver seqDataReceiver = new ISequenceDataReceiver() {
			public final void sequenceData(DataSequenceTimeBytes data, boolean isLive) {
				DataCompetitorPositionOffset d = new DataCompetitorPositionOffset(data);
				RaceCompetitor competitor = Helpers.lookupRaceCompetitor(event, race, d.getCompetitor(), logger);
				if (competitor != null) {
					// The time comes from the sequence record itself, while the offset comes from
					// the decoded payload.
					callback.gotData(competitor, new CompetitorPositionOffsetData(data.getTime(), d.getOffset()), isLive);
				}
			}
		};

		return new SequenceDataController(type, seqDataReceiver, startTime, endTime);
	}

	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj) && obj instanceof CompetitorPositionOffsetData) {
			CompetitorPositionOffsetData rhs = (CompetitorPositionOffsetData)obj;
			// Offsets within 1e-06 of each other count as equal, e.g. 2.5 and 2.5000004.
			return Comparators.equalsEpsilon(offset, rhs.offset, 1e-06);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Using only the inherited hash keeps equal objects hashing alike, since equality first
		// requires super.equals.
		return super.hashCode();
	}

	@Override
	public String toString() {
		return "CompPosOffset " + super.toString() + ", offset " + StringUtils.double8decimals(offset);
	}
}

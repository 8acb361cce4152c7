/*
 * Carries a competitor's snapped position together with an offset at one time, built from a
 * subscribed data stream. subscribe registers a sequence receiver that decodes each record and
 * finds the race competitor through Helpers. It then passes the callback a new instance with the
 * record time, decoded position and offset. Records with no matching competitor are dropped.
 * Equality extends the inherited Position comparison by a tolerant offset check.
 */
package com.gallato.clientmodule.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.io.ISequenceDataReceiver;
import com.cydanex.client.io.SequenceDataController;
import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.data.DataCompetitorPositionSnapped;
import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.Comparators;
import com.cydanex.utils.StringUtils;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;

/**
 * Snapped position and offset of a competitor.
 */
public class CompetitorPositionSnappedData extends Position {
	private static final Logger logger = Logger.getLogger(CompetitorPositionSnappedData.class);
	/**
	 * Static key source shared by all instances; newAttKey draws each key from it.
	 */
	private static AttachmentKeys attachmentKeys = new AttachmentKeys();
	private final double offset;

	public static AttKey newAttKey() { return attachmentKeys.newKey(); }

	CompetitorPositionSnappedData(long time, PositionCompressed pos, double offset) {
		// Delegates to the private constructor, whose trailing byte is not used.
		this(time, pos, offset, (byte)0);
	}
	private CompetitorPositionSnappedData(long time, PositionCompressed pos, double offset, byte dummy) {
		super(time, pos);
		this.offset = offset;
	}

	public double getOffset() { return offset; }

	/**
	 * Subscribes to (historical and live) data updates.
	 * @param race race of interest
	 * @param callback callback to receive competitor position
	 * @param startTime first data to retrieve
	 * @param endTime last data to retrieve
	 * @return data-controlling object needed to stop data flow
	 */
	public static TypeController subscribe(final Race race, final ICallbackData<RaceCompetitor, CompetitorPositionSnappedData> callback, long startTime, long endTime) {
		final Event event = race.getEvent();

		// Selects the stream by event id, race id and the fixed code 19.
		TypeDescriptor type = new TypeDescriptor(event.getId(), race.getId(), 19);
		ISequenceDataReceiver seqDataReceiver = new ISequenceDataReceiver() {
			public final void sequenceData(DataSequenceTimeBytes data, boolean isLive) {
				DataCompetitorPositionSnapped d = new DataCompetitorPositionSnapped(data);
				RaceCompetitor competitor = Helpers.lookupRaceCompetitor(event, race, d.getCompetitor(), logger);
				// Helpers has already logged any failed lookup, so a null competitor is simply
				// skipped here.
				if (competitor != null) {
					callback.gotData(competitor, new CompetitorPositionSnappedData(data.getTime(), d.getPosition(), d.getOffset()), isLive);
				}
			}
		};

		return new SequenceDataController(type, seqDataReceiver, startTime, endTime);
	}

	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj) && obj instanceof CompetitorPositionSnappedData) {
			CompetitorPositionSnappedData rhs = (CompetitorPositionSnappedData)obj;
			// With tolerance 1e-06, offsets 3.0 and 3.0000005 compare equal when the positions
			// also match.
			return Comparators.equalsEpsilon(offset, rhs.offset, 1e-06);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The inherited hash stays consistent because equal objects must already satisfy
		// super.equals.
		return super.hashCode();
	}

	@Override
	public String toString() {
		return "CompPosSnapped " + super.toString() + ", offset " + StringUtils.double8decimals(offset);
	}
}

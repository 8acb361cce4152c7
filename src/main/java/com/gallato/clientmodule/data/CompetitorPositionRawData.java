package com.gallato.clientmodule.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.io.ISequenceDataReceiver;
import com.cydanex.client.io.SequenceDataController;
import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.data.DataCompetitorPositionRaw;
import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;

/**
 * Current raw position of a competitor.
 */
public class CompetitorPositionRawData extends Position {
	private static final Logger logger = Logger.getLogger(CompetitorPositionRawData.class);
	private static AttachmentKeys attachmentKeys = new AttachmentKeys();

	/**
	 * Each call hands out a new key from this class's own key set, which is separate from the key
	 * sets of the other data classes.
	 */
	public static AttKey newAttKey() { return attachmentKeys.newKey(); }

	CompetitorPositionRawData(long time, PositionCompressed pos) {
		// The trailing byte is unused. It only gives the private constructor a signature distinct
		// from this one.
		this(time, pos, (byte)0);
	}
	private CompetitorPositionRawData(long time, PositionCompressed pos, byte dummy) {
		super(time, pos);
	}

	/**
	 * Subscribes to (historical and live) data updates.
	 * @param race race of interest
	 * @param callback callback to receive competitor position
	 * @param startTime first data to retrieve
	 * @param endTime last data to retrieve
	 * @return data-controlling object needed to stop data flow
	 */
	public static TypeController subscribe(final Race race, final ICallbackData<RaceCompetitor, CompetitorPositionRawData> callback, long startTime, long endTime) {
		final Event event = race.getEvent();

		// The last argument selects the raw position stream, which is distinct from the snapped
		// and offset streams.
		TypeDescriptor type = new TypeDescriptor(event.getId(), race.getId(), 18);
		ISequenceDataReceiver seqDataReceiver = new ISequenceDataReceiver() {
			public final void sequenceData(DataSequenceTimeBytes data, boolean isLive) {
				DataCompetitorPositionRaw d = new DataCompetitorPositionRaw(data);
				RaceCompetitor competitor = Helpers.lookupRaceCompetitor(event, race, d.getCompetitor(), logger);
				// An update for a competitor unknown to the event, or not entered in this race, is
				// dropped after the lookup's warning.
				if (competitor != null) {
					callback.gotData(competitor, new CompetitorPositionRawData(data.getTime(), d.getPosition()), isLive);
				}
			}
		};

		return new SequenceDataController(type, seqDataReceiver, startTime, endTime);
	}

	/**
	 * There is no equals or hashCode override here, so comparison is left to Position.
	 */
	@Override
	public String toString() {
		return "Raw " + super.toString();
	}
}

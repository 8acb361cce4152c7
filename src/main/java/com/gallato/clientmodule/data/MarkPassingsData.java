/*
 * Represents the list of marks a race competitor has passed, each with its passing time, as
 * reported by a latest-value data stream. subscribe registers a latest-data receiver that decodes
 * each record and resolves the competitor and every control point through Helpers. It builds an
 * Entry list in record order and hands the callback one read-only instance. Records for unknown
 * competitors are dropped. Each callback receives the whole list decoded from one record.
 */
package com.gallato.clientmodule.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.io.ILatestDataReceiver;
import com.cydanex.client.io.LatestDataController;
import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.data.DataMarksPassed;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.Comparators;
import com.cydanex.utils.StringUtils;
import com.cydanex.utils.TimeUtils;
import com.gallato.clientmodule.ControlPoint;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Times of passing of a competitor through marks.
 */
public class MarkPassingsData extends TimeObject {
	/**
	 * One passing: the control point, which is null when its UUID could not be resolved, and the
	 * time it was passed.
	 */
	public static class Entry {
		private final ControlPoint controlPoint;
		private final long timestamp;

		Entry(ControlPoint controlPoint, long timestamp) {
			this(controlPoint, timestamp, (byte)0);
		}
		private Entry(ControlPoint controlPoint, long timestamp, byte dummy) {
			this.controlPoint = controlPoint;
			this.timestamp = timestamp;
		}

		public ControlPoint getControlPoint() { return controlPoint; }
		public long getTimestamp() { return timestamp; }

		@Override
		public String toString() {
			return controlPoint + " @ " + TimeUtils.formatDate(timestamp);
		}
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Entry) {
				Entry rhs = (Entry)obj;
				// Objects.equals tolerates the null control point that an unresolved lookup
				// leaves.
				return timestamp == rhs.timestamp && Objects.equals(controlPoint, rhs.controlPoint);
			}
			return false;
		}
		@Override
		public int hashCode() {
			// Folds the 64-bit timestamp into an int by XOR of its high and low halves. The
			// control point is left out, which stays consistent with equals because equal entries
			// share the timestamp.
			return (int)(timestamp ^ (timestamp >>> 32));
		}
	}

	private static final Logger logger = Logger.getLogger(MarkPassingsData.class);
	private static AttachmentKeys attachmentKeys = new AttachmentKeys();
	private final List<Entry> passings;

	public static AttKey newAttKey() { return attachmentKeys.newKey(); }

	MarkPassingsData(List<Entry> passings, long time) {
		this(passings, time, (byte)0);
	}
	private MarkPassingsData(List<Entry> passings, long time, byte dummy) {
		super(time);
		// Wraps the given list in a read-only view rather than copying it. The list built in
		// subscribe is not kept anywhere else, so the data cannot change afterwards.
		this.passings = Collections.unmodifiableList(passings);
	}

	/** Retrieves all mark passing events. */
	public List<Entry> getPassings() { return passings; }

	/**
	 * Subscribes to (historical and live) data updates.
	 * @param race race of interest
	 * @param callback callback to receive mark passing info
	 * @return data-controlling object needed to stop data flow
	 */
	public static TypeController subscribe(final Race race, final ICallbackData<RaceCompetitor, MarkPassingsData> callback) {
		final Event event = race.getEvent();

		// The fixed code 34 together with the event and race ids selects the stream;
		// LatestDataController takes no time range.
		TypeDescriptor type = new TypeDescriptor(event.getId(), race.getId(), 34);
		ILatestDataReceiver seqDataReceiver = new ILatestDataReceiver() {
			public final void latestData(DataLatestBytes data, boolean isLive) {
				DataMarksPassed d = new DataMarksPassed(data);
				RaceCompetitor competitor = Helpers.lookupRaceCompetitor(event, race, d.getIdentifier(), logger);
				if (competitor != null) {
					List<DataMarksPassed.Entry> marks = d.getMarks();
					List<Entry> mps = new ArrayList<Entry>(marks.size());
					for (DataMarksPassed.Entry mark : marks) {
						ControlPoint controlPoint = Helpers.lookupControlPoint(event, mark.getControlPoint(), logger);
						// An unresolved control point is still added as a null entry, so the list
						// length always matches the decoded marks.
						mps.add(new Entry(controlPoint, mark.getTimestamp()));
					}
					// The object's time is the timestamp decoded from the record.
					callback.gotData(competitor, new MarkPassingsData(mps, d.getTimestamp()), isLive);
				}
			}
		};

		return new LatestDataController(type, seqDataReceiver);
	}

	@Override
	public String toString() {
		return "MarkPassings time " + super.toString() + ", passings " + StringUtils.merge(passings, " -> ");
	}

	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj) && obj instanceof MarkPassingsData) {
			MarkPassingsData rhs = (MarkPassingsData)obj;
			return Comparators.equalLists(passings, rhs.passings);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}

package com.gallato.clientmodule.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.io.ISequenceDataReceiver;
import com.cydanex.client.io.SequenceDataController;
import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.data.DataControlPointPosition;
import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.gallato.clientmodule.ControlPoint;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;

/**
 * Current position of a control point. Possibly multiple objects per control point, distinguished by index.
 * The control point's own first and second coordinates are reported with the indices 0 and 1 respectively.
 */
public class ControlPointPositionData extends Position {
	private static final Logger logger = Logger.getLogger(ControlPointPositionData.class);
	private static AttachmentKeys attachmentKeys = new AttachmentKeys();
	private final int index;

	public static AttKey newAttKey() { return attachmentKeys.newKey(); }

	ControlPointPositionData(long time, PositionCompressed pos, int index) {
		this(time, pos, index, (byte)0);
	}
	private ControlPointPositionData(long time, PositionCompressed pos, int index, byte dummy) {
		super(time, pos);
		this.index = index;
	}

	public int getIndex() { return index; }

	/**
	 * Subscribes to (historical and live) data updates. For each control point with known coordinates the callback
	 * is called immediately with those coordinates.
	 * @param event event of interest
	 * @param callback callback to receive control position
	 * @param startTime first data to retrieve
	 * @param endTime last data to retrieve
	 * @return data-controlling object needed to stop data flow
	 */
	public static TypeController subscribe(final Event event, final ICallbackData<ControlPoint, ControlPointPositionData> callback, long startTime, long endTime) {
		// Control point positions belong to the event, so unlike the competitor streams this
		// descriptor carries no race id.
		TypeDescriptor type = new TypeDescriptor(event.getId(), 20);
		ISequenceDataReceiver seqDataReceiver = new ISequenceDataReceiver() {
			public final void sequenceData(DataSequenceTimeBytes data, boolean isLive) {
				DataControlPointPosition d = new DataControlPointPosition(data);
				ControlPoint controlPoint = Helpers.lookupControlPoint(event, d.getControlPointId(), logger);
				if (controlPoint != null) {
					// The record's order becomes the index, so streamed positions share one index
					// space with the 0 and 1 seeded below.
					callback.gotData(controlPoint, new ControlPointPositionData(data.getTime(), d.getPosition(), d.getOrder()), isLive);
				}
			}
		};

		// Seeding runs synchronously before the controller is returned, so the callback gets
		// stored coordinates before any streamed data. Each seeded position is stamped with
		// startTime and reported as not live.
		for (ControlPoint controlPoint : event.getControlPointList()) {
			// A pair is reported only when both latitude and longitude are set (not NaN). A
			// half-set pair is skipped.
			if (!Double.isNaN(controlPoint.getLat1()) && !Double.isNaN(controlPoint.getLon1())) {
				// PositionCompressed takes longitude before latitude.
				callback.gotData(controlPoint, new ControlPointPositionData(startTime, new PositionCompressed(controlPoint.getLon1(), controlPoint.getLat1(), 0.0, 0.0, 0.0), 0), false);
			}
			if (!Double.isNaN(controlPoint.getLat2()) && !Double.isNaN(controlPoint.getLon2())) {
				callback.gotData(controlPoint, new ControlPointPositionData(startTime, new PositionCompressed(controlPoint.getLon2(), controlPoint.getLat2(), 0.0, 0.0, 0.0), 1), false);
			}
		}

		return new SequenceDataController(type, seqDataReceiver, startTime, endTime);
	}

	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj) && obj instanceof ControlPointPositionData) {
			ControlPointPositionData rhs = (ControlPointPositionData)obj;
			// Positions of one control point at the same time but with different indices are not
			// equal.
			return index == rhs.index;
		}
		return false;
	}

	@Override
	public int compareTo(TimeObject that) {
		// Same time orders by index, so both marks of a two-mark control point stay in a container.
		int result = super.compareTo(that);
		return (result == 0 && that instanceof ControlPointPositionData) ? Integer.compare(index, ((ControlPointPositionData)that).index) : result;
	}

	@Override
	public int hashCode() {
		// The index is left out of the hash. Objects that differ only by index share a hash, which
		// keeps equals and hashCode consistent.
		return super.hashCode();
	}

	@Override
	public String toString() {
		return "ControlPoint " + super.toString() + ", index " + index;
	}
}

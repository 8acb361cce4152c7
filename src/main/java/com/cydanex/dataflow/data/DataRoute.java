/*
 * Stores an ordered list of point UUIDs as a latest-type record, written back to back as 16-byte
 * values after the identifier and timestamp header of IDataLatest. Decoding from DataLatestBytes
 * and encoding with this_to_buffer keep the list order unchanged.
 */
package com.cydanex.dataflow.data;

import com.cydanex.protocol.Helpers;
import com.cydanex.protocol.ProtocolException;
import com.cydanex.utils.CollectionUtils;
import com.cydanex.utils.Comparators;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DataRoute extends IDataLatest {
	private final List<UUID> points;

	public DataRoute(UUID identifier, long timestamp, List<UUID> points) {
		super(identifier, timestamp);
		this.points = CollectionUtils.getNonEmptyList(points);
	}

	public DataRoute(DataLatestBytes bytes) {
		this(bytes.getIdentifier(), bytes.getTimestamp(), bytes.getBytes());
	}

	private DataRoute(UUID identifier, long timestamp, ByteBuffer buf,
			int size) {
		super(identifier, timestamp);
		// The payload must consist of whole 16-byte UUIDs: 48 bytes gives three points, while 40
		// bytes throws ProtocolException.
		if(size % 16 != 0)
			throw new ProtocolException("DataRoute");

		final int n = size / 16;

		points = new ArrayList<UUID>(n);
		for(int i = 0; i < n; i++)
			points.add(Helpers.getUUID(buf));
	}

	private DataRoute(UUID identifier, long timestamp, byte[] bytes) {
		this(identifier, timestamp, ByteBuffer.wrap(bytes), bytes.length);
	}

	@Override
	public int this_size() {
		return 16 * points.size();
	}

	public List<UUID> getPoints() {
		return points;
	}

	@Override
	public void this_to_buffer(ByteBuffer buf) {
		for(UUID point : points)
			Helpers.putUUID(buf, point);
	}

	@Override
	public int id() {
		return DataTypes.Route;
	}

	@Override
	public String toString() {
		return "Route " + super.toString() + ", points " + points.size();
	}

	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof DataRoute))
			return false;

		DataRoute other = (DataRoute)o;

		if(!super.equals(o) || !Comparators.equalObjects(points,
				other.points))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes only the identifier and timestamp, which equals also checks, so equal routes
		// share a hash.
		return super.hashCode();
	}

}

/*
 * Block for the sequence ids holding a type descriptor, caller-given first and last sequence
 * bounds, the earliest and latest record time, and a list of opaque records. Built from records,
 * it copies and orders them with sequenceComparator and derives the time range and body size; read
 * from a stream, it parses the layout toStream writes: event UUID, optional race UUID, type int,
 * first, last, earliest and latest as longs, then length-prefixed records.
 */
package com.cydanex.dataflow.storeddata.stream;

import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.data.IDataSequenceTime;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.CollectionUtils;
import com.cydanex.utils.Comparators;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class SequenceDataBlock implements Block
{
	private final TypeDescriptor typeDescriptor;
	private final long first, last, earliest, latest;
	private final List<DataSequenceTimeBytes> data;
	private final int dataSize;

	
	
	public SequenceDataBlock(TypeDescriptor typeDescriptor, long first, long last, Collection<DataSequenceTimeBytes> data)
	{
		List<DataSequenceTimeBytes> sorted;
		// These seeds stay when there are no records, so an empty block has earliest
		// Long.MAX_VALUE and latest Long.MIN_VALUE.
		long earliest = Long.MAX_VALUE, latest = Long.MIN_VALUE;
		int dataSize = 0;
		
		if (data == null || data.isEmpty())
			sorted = null;
		else
		{
			// Sorting a copy leaves the caller's collection untouched, and the size and times
			// below are taken from the result of sortUnique.
			CollectionUtils.sortUnique(sorted = new ArrayList<DataSequenceTimeBytes>(data), IDataSequenceTime.sequenceComparator);
			
		}

		if (sorted != null)
			for (DataSequenceTimeBytes datum : sorted)
			{
				long time;
				// Record times 500, 200 and 900 give earliest 200 and latest 900, whatever their
				// sequence order.
				if ((time = datum.getTime()) < earliest)
					earliest = time;
				if (time > latest)
					latest = time;
				
				dataSize += 4 + datum.size();
			}

		this.typeDescriptor = typeDescriptor;
		// first and last are stored as given and are not checked against the records.
		this.first = first;
		this.last = last;
		this.earliest = earliest;
		this.latest = latest;
		this.data = sorted;
		this.dataSize = dataSize;
	}

	public SequenceDataBlock(DataInput stream, BlockHeader header, boolean hasData) throws IOException
	{
		boolean larg = header.getId() == idEventRaceTypeSequence;
		// The fixed part is 52 bytes: 16 for the event UUID, 4 for the type and 8 for each of the
		// four longs; a race adds 16.
		int sizeLeft = header.getSize() - (larg ? 52 + 16 : 52);

		UUID event = BlockIO.readUUID(stream),
				race = larg ? BlockIO.readUUID(stream) : null;

		int type = stream.readInt();

		typeDescriptor = larg ? new TypeDescriptor(event, race, type) : new TypeDescriptor(event, type);

		first = stream.readLong();
		last = stream.readLong();
		earliest = stream.readLong();
		latest = stream.readLong();

		// Without data the records are skipped and dataSize is 0, so size() then counts only the
		// fixed part.
		dataSize = hasData ? sizeLeft : 0;
		data = hasData ? readData(stream, sizeLeft) : null;
	
		if (!hasData && stream.skipBytes(sizeLeft) != sizeLeft)
			throw new IOException("Skipped too few bytes");
	}

	static private List<DataSequenceTimeBytes> readData(DataInput stream, int sizeLeft) throws IOException
	{
		List<DataSequenceTimeBytes> list = null;
		if (sizeLeft != 0)
		{
			list = new LinkedList<DataSequenceTimeBytes>();
			while (sizeLeft > 0)
			{
				int size = stream.readInt();
				// A record must fit in the bytes left after its own 4-byte prefix; a header size
				// below the fixed part leaves sizeLeft negative and throws after the loop.
				if (size < 0 || size > sizeLeft - 4)
					throw new RuntimeException("Corrupt data stream");
				byte b[] = new byte[size];
				stream.readFully(b);
				DataSequenceTimeBytes result = new DataSequenceTimeBytes(ByteBuffer.wrap(b), size);
				list.add(result);

				sizeLeft -= 4 + result.size();
			}
			if (sizeLeft < 0)
				throw new RuntimeException("Corrupt data stream");
		}

		return list;
	}

	@Override
	public TypeDescriptor getTypeDescriptor()
	{
		return typeDescriptor;
	}

	public long getFirst()
	{
		return first;
	}

	public long getLast()
	{
		return last;
	}

	public long getEarliest()
	{
		return earliest;
	}

	public long getLatest()
	{
		return latest;
	}
	
	public List<DataSequenceTimeBytes> getData()
	{
		return CollectionUtils.getNonEmptyList(data);
	}

	@Override
	public int id()
	{
		return typeDescriptor.hasRace() ? idEventRaceTypeSequence : idEventTypeSequence;
	}

	@Override
	public int size()
	{
		// One 12-byte record adds 4 + 12, so a race block holding it reports 68 + 16 = 84 bytes,
		// excluding the 8-byte header.
		return typeDescriptor.hasRace() ? 52 + 16 + dataSize : 52 + dataSize;
	}

	@Override
	public void toStream(DataOutput stream) throws IOException
	{
		BlockIO.writeUUID(stream, typeDescriptor.getEvent());
		
		if (typeDescriptor.hasRace())
			BlockIO.writeUUID(stream, typeDescriptor.getRace());

		stream.writeInt(typeDescriptor.getType());

		stream.writeLong(first);
		stream.writeLong(last);
		stream.writeLong(earliest);
		stream.writeLong(latest);
		
		if (data!= null)
			for (DataSequenceTimeBytes datum : data)
			{
				int size;
				stream.writeInt(size = datum.size());
				byte b[] = new byte[size];
				datum.to_buffer(ByteBuffer.wrap(b));
				stream.write(b);
			}
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof SequenceDataBlock))
			return false;

		SequenceDataBlock other = (SequenceDataBlock)obj;

		// All four longs and the records must match; dataSize is not compared.
		return typeDescriptor.equals(other.typeDescriptor) &&
				first == other.first && last == other.last &&
				earliest == other.earliest && latest == other.latest &&
				Comparators.equalObjects(data, other.data);
	}

	@Override
	public int hashCode()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}

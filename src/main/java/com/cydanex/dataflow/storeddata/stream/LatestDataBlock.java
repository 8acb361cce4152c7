/*
 * Block holding a type descriptor and a collection of opaque records for the latest-data ids.
 * Built from records, it precomputes the body size; read from a stream, it parses the same layout
 * toStream writes: event UUID, optional race UUID, type int, then each record as an int length
 * followed by that many bytes.
 */
package com.cydanex.dataflow.storeddata.stream;

import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.data.IDataLatest;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.CollectionUtils;
import com.cydanex.utils.Comparators;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class LatestDataBlock implements Block
{
	private final TypeDescriptor typeDescriptor;
	private final Collection<DataLatestBytes> data;
	private final int dataSize;

	public LatestDataBlock(TypeDescriptor typeDescriptor, Collection<DataLatestBytes> data)
	{
		// Each record costs its own bytes plus a 4-byte length prefix, so records of 10 and 6
		// bytes give dataSize 24.
		int dataSize = 0;
		if (data != null)
			for (IDataLatest datum : data)
				dataSize += 4 + datum.size();

		this.typeDescriptor = typeDescriptor;
		this.data = data;
		this.dataSize = dataSize;
	}
	
	public LatestDataBlock(DataInput stream, BlockHeader header, boolean hasData) throws IOException
	{
		boolean larg = header.getId() == idEventRaceTypeLatest;
		// The fixed part is a 16-byte event UUID plus a 4-byte type, and 16 more for the race; a
		// race header of size 60 leaves 24 bytes of records.
		int sizeLeft = header.getSize() - (larg ? 20 + 16 : 20);

		UUID event = BlockIO.readUUID(stream),
				race = larg ? BlockIO.readUUID(stream) : null;

		int type = stream.readInt();

		typeDescriptor = larg ? new TypeDescriptor(event, race, type) : new TypeDescriptor(event, type);

		// Without data the records are skipped and dataSize is 0, so size() and toStream then
		// describe an empty block.
		dataSize = hasData ? sizeLeft : 0;
		data = hasData ? readData(stream, sizeLeft) : null;
		
		if (!hasData && stream.skipBytes(sizeLeft) < sizeLeft)
			throw new IOException("Skipped too few bytes");
	}

	static private List<DataLatestBytes> readData(DataInput stream, int sizeLeft) throws IOException
	{
		List<DataLatestBytes> list = null;
		if (sizeLeft != 0)
		{
			list = new LinkedList<DataLatestBytes>();
			while (sizeLeft > 0)
			{
				int size = stream.readInt();
				// A record must fit in what remains after its own 4-byte prefix.
				if (size < 0 || size > sizeLeft - 4)
					throw new RuntimeException("Corrupt data stream");
				byte b[] = new byte[size];
				stream.readFully(b);
				DataLatestBytes result = new DataLatestBytes(ByteBuffer.wrap(b), size);
				list.add(result);

				sizeLeft -= 4 + result.size();
			}
			// A header size smaller than the fixed part makes sizeLeft negative on entry, which
			// skips the loop and ends here.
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

	public Collection<DataLatestBytes> getData()
	{
		return CollectionUtils.getNonEmptyCollection(data);
	}

	@Override
	public int id()
	{
		// The id follows the descriptor: a race switches to idEventRaceTypeLatest and adds 16
		// bytes to size().
		return typeDescriptor.hasRace() ? idEventRaceTypeLatest : idEventTypeLatest;
	}

	@Override
	public int size()
	{
		return typeDescriptor.hasRace() ? 20 + 16 + dataSize : 20 + dataSize;
	}

	@Override
	public void toStream(DataOutput stream) throws IOException
	{
		BlockIO.writeUUID(stream, typeDescriptor.getEvent());
		
		if (typeDescriptor.hasRace())
			BlockIO.writeUUID(stream, typeDescriptor.getRace());
		
		stream.writeInt(typeDescriptor.getType());
		
		if (data != null)
			for (IDataLatest datum : data)
			{
				int size;
				// Each record is copied through to_buffer into an array of exactly its reported
				// size.
				stream.writeInt(size = datum.size());
				byte b[] = new byte[size];
				datum.to_buffer(ByteBuffer.wrap(b));
				stream.write(b);
			}
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == null || !(obj instanceof LatestDataBlock))
			return false;

		LatestDataBlock other = (LatestDataBlock) obj;

		return typeDescriptor.equals(other.typeDescriptor) &&
				Comparators.equalObjects(data, other.data);
	}

	@Override
	public int hashCode()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}

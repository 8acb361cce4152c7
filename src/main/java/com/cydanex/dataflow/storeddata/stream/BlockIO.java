/*
 * Static helpers for the block format: nullable dates as epoch milliseconds, UUIDs as two longs,
 * fixed-length strings, and whole blocks as a BlockHeader followed by the body, with readBlock
 * choosing the class from the header id.
 */
package com.cydanex.dataflow.storeddata.stream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;

public class BlockIO
{
	public static void writeDate(DataOutput stream, Date date) throws IOException
	{
		// Null is stored as 0 and readDate maps 0 back to null, so the epoch instant itself reads
		// back as null.
		stream.writeLong(date == null ? 0 : date.getTime());
	}

	public static Date readDate(DataInput stream) throws IOException
	{
		long millis = stream.readLong();
		return millis == 0 ? null : new Date(millis);
	}

	public static String readString(DataInput stream, int length) throws IOException
	{
		String ret = null;
		// Length 0 gives null; bytes are decoded with the platform default charset.
		if (length != 0)
		{
			byte b[] = new byte[length];
			stream.readFully(b);
			ret = new String(b);
		}
		return ret;
	}

	public static void writeUUID(DataOutput stream, UUID uuid) throws IOException
	{
		stream.writeLong(uuid.getMostSignificantBits());
		stream.writeLong(uuid.getLeastSignificantBits());
	}

	public static UUID readUUID(DataInput stream) throws IOException
	{
		return new UUID(stream.readLong(), stream.readLong());
	}
	
	public static void writeBlock(DataOutput stream, Block block) throws IOException
	{
		new BlockHeader(block).toStream(stream);
		block.toStream(stream);
	}

	static public Block readBlock(DataInput stream, BlockHeader header, boolean hasData) throws IOException
	{
		Block ret = null;
		int size;
		// Sizes outside 1 to 2^30 and unknown ids return null with the body left unread for the
		// caller to skip.
		if ((size = header.getSize()) > 0 && size <= 1073741824)
			switch (header.getId())
			{
				case Block.idEventTypeLatest:
				case Block.idEventRaceTypeLatest:
					ret = new LatestDataBlock(stream, header, hasData);
					break;
				case Block.idEventTypeSequence:
				case Block.idEventRaceTypeSequence:
					ret = new SequenceDataBlock(stream, header, hasData);
					break;
			}
		
		return ret;
	}
}

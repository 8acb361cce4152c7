/*
 * Eight-byte prefix written before each block body: the body size, then the block id, both as
 * big-endian ints.
 */
package com.cydanex.dataflow.storeddata.stream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class BlockHeader
{
	private final int id, size;

	public BlockHeader(DataInput stream) throws IOException
	{
		size = stream.readInt();
		id = stream.readInt();
	}
	
	public BlockHeader(Block block)
	{
		size = block.size();
		id = block.id();
	}
	
	public int getSize()
	{
		return size;
	}

	public int getId()
	{
		return id;
	}

	public void toStream(DataOutput stream) throws IOException
	{
		stream.writeInt(size);
		stream.writeInt(id);
	}
	
	/**
	 * Header bytes are not counted in a block's size; they are the two ints written by toStream.
	 */
	public static final int headerSize = 8;
}

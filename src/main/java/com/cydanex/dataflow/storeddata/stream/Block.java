/*
 * Contract for stored-data blocks: id, body size in bytes, body serialisation and type descriptor.
 */
package com.cydanex.dataflow.storeddata.stream;

import com.cydanex.dataflow.protocol.TypeDescriptor;

import java.io.DataOutput;
import java.io.IOException;

public interface Block
{
	/**
	 * Ids 5 and 6 are the race-carrying variants of 1 and 2.
	 */
	public final int idEventTypeLatest = 1,
			idEventTypeSequence = 2,
			idEventRaceTypeLatest = 5,
			idEventRaceTypeSequence = 6;
	
	public int id();
	public int size();
	public void toStream(DataOutput stream) throws IOException;
	public TypeDescriptor getTypeDescriptor();
}

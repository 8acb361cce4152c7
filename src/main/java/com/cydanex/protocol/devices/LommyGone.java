/*
 * GONE record for one unit id, laid out as the Ack part followed by the 8-byte id; the declared
 * size of 16 covers both, and reading must follow the same order as toBuffer.
 */
package com.cydanex.protocol.devices;

import com.cydanex.protocol.Ack;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;

public class LommyGone extends Ack {
	private final long id;

	public LommyGone(long ackId, long id) {
		super(ackId);
		this.id=id;
	}
	public LommyGone(ByteBuffer bb) {
		super(bb);
		id=bb.getLong();
	}
	public RecordInfo getHeader() {return new RecordInfo(805306371, 16);}
	public void toBuffer(ByteBuffer bb) {
		super.toBuffer(bb);
		bb.putLong(id);}

	public long getID() {return id;}
	
	public String toString() {
		return "Lommy "+id+" GONE";
	}
}

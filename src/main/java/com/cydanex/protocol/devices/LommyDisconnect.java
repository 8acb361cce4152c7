/*
 * DISCONNECT record for one unit id, laid out as the Ack part and then the 8-byte id; the buffer
 * constructor must read in the same order toBuffer writes.
 */
package com.cydanex.protocol.devices;

import com.cydanex.protocol.Ack;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;

public class LommyDisconnect extends Ack {
	private final long id;

	public LommyDisconnect(long ackId, long id) {
		super(ackId);
		this.id=id;
	}
	public LommyDisconnect(ByteBuffer bb) {
		super(bb);
		id=bb.getLong();
	}
	public RecordInfo getHeader() {return new RecordInfo(805306370, 16);}
	public void toBuffer(ByteBuffer bb) {
		super.toBuffer(bb);
		bb.putLong(id);}

	public String toString() {
		return "Lommy "+id+" DISCONNECT";
	}

	public long getID() {return id;}
}

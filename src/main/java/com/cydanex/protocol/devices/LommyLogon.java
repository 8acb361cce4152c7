/*
 * LOGON record for one unit id: toBuffer writes the Ack part and then the 8-byte id, and the
 * buffer constructor reads them in that order, so both must change together.
 */
package com.cydanex.protocol.devices;

import com.cydanex.protocol.Ack;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;

public class LommyLogon extends Ack {
	private long id;

	public LommyLogon(long ackId, long id) {
		super(ackId);
		this.id=id;
	}
	public LommyLogon(ByteBuffer bb) {
		super(bb);
		id=bb.getLong();
	}
	public RecordInfo getHeader() {return new RecordInfo(805306372, 16);}
	public void toBuffer(ByteBuffer bb) {
		super.toBuffer(bb);
		bb.putLong(id);}
	public long getID() {return id;}

	public String toString() {
		return "Lommy "+id+" LOGON";
	}
}

/*
 * A record carrying one 8-byte acknowledgement id, tagged with the Ack major code. The buffer
 * constructor reads the same single long that toBuffer writes, and two acks are equal when their
 * ids match.
 */
package com.cydanex.protocol;

import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordHeader;

import java.nio.ByteBuffer;

public class Ack implements IRecord{
	/**
	 * Payload size in bytes, which excludes the record header.
	 */
	public static final int size = 8;
	
	private final long ackId;
	
	public Ack(long ackId){
		this.ackId = ackId;
	}
	
	public Ack(ByteBuffer b){
		this.ackId = b.getLong();
	}
	
	@Override
	public IRecordHeader getHeader() {
		return new RecordInfo(GallaToProtocol.Major.Ack, size);
	}

	@Override
	public void toBuffer(ByteBuffer b) {
		b.putLong(this.ackId);
	}
	
	public long getAckId(){
		return this.ackId;
	}
	
	public boolean equals(Object other) {
		if (other instanceof Ack) {
			Ack otherAck = (Ack) other;
			if (otherAck.ackId == ackId) return true;
		}
		return false;
	}
	
	public int hashCode() {
		// Folds the high 32 bits onto the low 32 bits, matching how Long.hashCode combines a long.
		return (int) (ackId ^ ackId >>> 32);
	}

}

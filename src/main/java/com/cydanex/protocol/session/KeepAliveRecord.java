/*
 * Empty record with id 0 and size 0; toBuffer writes nothing, so only the header marks it, and the
 * reader treats id 0 as a keep-alive.
 */
package com.cydanex.protocol.session;

import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordHeader;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;

final class KeepAliveRecord implements IRecord {
	public KeepAliveRecord(byte dummy){}
	public KeepAliveRecord(){}

	public final void toBuffer(ByteBuffer bb) {}

	public final IRecordHeader getHeader() {return new RecordInfo(0, 0);}
}

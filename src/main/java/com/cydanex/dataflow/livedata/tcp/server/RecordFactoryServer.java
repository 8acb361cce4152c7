/*
 * Builds record objects from raw data on the server side: only time queries and live data requests
 * are built.
 */
package com.cydanex.dataflow.livedata.tcp.server;

import com.cydanex.asio.record.IRecord;
import com.cydanex.dataflow.livedata.tcp.LiveDataRequest;
import com.cydanex.protocol.ARecordFactory;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.protocol.UTCTime;

import java.nio.ByteBuffer;

/**
 * Server side record factory
 */
public class RecordFactoryServer extends ARecordFactory {

	/**
	 * Create an IRecord object from the supplied data
	 */
	@Override
	public IRecord fromBuffer(RecordInfo info, ByteBuffer data) {
		switch (info.getID()) {
			case 100663296:		return new UTCTime(data);
			case 554696704:		return new LiveDataRequest(data);
			// For any other ID it returns null, which ClientIO logs and ignores.
			default:			return null;
		}
	}
}

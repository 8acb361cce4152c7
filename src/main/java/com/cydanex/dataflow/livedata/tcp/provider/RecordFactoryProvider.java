/*
 * Turns an incoming record's info and bytes into a record object, choosing the class from the
 * record-ID family. The provider's reader uses it for every record. An ID outside the listed
 * families yields null, which the read handler logs and ignores once connected or treats as a
 * failed sign-in.
 */
package com.cydanex.dataflow.livedata.tcp.provider;

import com.cydanex.asio.record.IRecord;
import com.cydanex.dataflow.livedata.tcp.ConnectionStatus;
import com.cydanex.dataflow.livedata.tcp.EventRaceWithData;
import com.cydanex.dataflow.livedata.tcp.EventWithData;
import com.cydanex.dataflow.livedata.tcp.HandleAlias;
import com.cydanex.dataflow.livedata.tcp.HandleWithData;
import com.cydanex.dataflow.livedata.tcp.LiveDataRequestResponse;
import com.cydanex.protocol.ARecordFactory;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.protocol.Shutdown;
import com.cydanex.protocol.SignIn;
import com.cydanex.protocol.UTCTime;

import java.nio.ByteBuffer;

public class RecordFactoryProvider
	extends ARecordFactory
{
	@Override
	public IRecord fromBuffer(RecordInfo info, ByteBuffer buffer)
	{
		// The low 16 bits are ignored. For example, 0x21200005 & 0xffff0000 = 0x21200000 selects
		// LiveDataRequestResponse.
		final int id = (info.getID() & 0xffff0000);
		switch (id) {
		case 0x01000000:                  return new SignIn(info, buffer);
		case 0x02000000:                  return Shutdown.create(info, buffer);
		case LiveDataProviderTCP.idLiveDataRequestResponse:
			return LiveDataRequestResponse.create(info, buffer);
		case LiveDataProviderTCP.idConnectionStatus:
			return new ConnectionStatus(buffer);
		case 0x03000000:                  return new HandleAlias(buffer);
		case 0x06000000:                  return new UTCTime(buffer);
		case 0x12000000:                  return new HandleWithData(info, buffer);
		case 0x11000000:                  return new EventWithData(info, buffer);
		case 0x10000000:                  return new EventRaceWithData(info, buffer);
		}
		return null;
	}
}

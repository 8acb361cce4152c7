/*
 * Record carrying a command string for one GPS id: toBuffer writes the 8-byte id and then the
 * command's bytes, and the buffer constructor reads them back using the header's size.
 */
package com.cydanex.protocol.devices;

import com.cydanex.asio.record.IRecord;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;

public class LommyCommand implements IRecord {
	private long		gpsId;
	private String		command;

	public LommyCommand(long gpsId, String command) {
		this.gpsId = gpsId;
		this.command = command;
	}

	public LommyCommand(RecordInfo info, ByteBuffer bb) {
		gpsId = bb.getLong();
		command = new String(bb.array(), bb.position(), info.getRecordSize() - 8);// TODO: remove array()
	}

	public RecordInfo getHeader() {
		// The size is 8 for the id plus the command's encoded byte count, not its character count.
		return new RecordInfo(805306369, 8 + command.getBytes().length);
	}

	public void toBuffer(ByteBuffer bb) {
		bb.putLong(gpsId);
		bb.put(command.getBytes());
	}

	public long getGPSID() {return gpsId;}
	public String getCommand() {return command;}
}

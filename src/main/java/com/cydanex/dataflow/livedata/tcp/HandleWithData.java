/*
 * Record carrying live data for a handle that was bound earlier by an alias record. The handle
 * travels in the header id, as 0x12000000 ORed with the handle, so the body is the raw payload
 * only.
 */
package com.cydanex.dataflow.livedata.tcp;

import com.cydanex.asio.record.IRecord;
import com.cydanex.protocol.Helpers;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.protocol.GallaToProtocol;

import java.nio.ByteBuffer;

public class HandleWithData implements IRecord
{
    // The aliased handle
    private final int handle;

    // The data
    private final byte[] bytes;

    public HandleWithData(int handle, byte[] bytes)
    {
        this.handle = handle;
        this.bytes = bytes;
    }
    
    public HandleWithData(RecordInfo recordInfo, ByteBuffer buffer)
    {
        // The handle is taken from the header, and the whole record size is payload.
        this(GallaToProtocol.getType(recordInfo), Helpers.getBytes(buffer, recordInfo.getRecordSize()));
    }
    
    public RecordInfo getHeader()
    {
        return new RecordInfo(0x12000000 | handle, 
                bytes.length);
    }

    public void toBuffer(ByteBuffer buffer)
    {
        // The handle is not written here, because getHeader already encodes it.
        buffer.put(bytes);
    }
    
    public int getHandle()
    {
        return handle;
    }
    
    public byte [] getBytes()
    {
        return bytes;
    }
}

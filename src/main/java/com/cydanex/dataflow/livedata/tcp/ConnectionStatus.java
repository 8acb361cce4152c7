/*
 * Record holding one flag: whether the data source is connected. It is written as a two-byte short
 * with a fixed header size of 2.
 */
package com.cydanex.dataflow.livedata.tcp;

import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordHeader;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;

public class ConnectionStatus implements IRecord
{
    private final boolean connectedToDataSource;
    
    public ConnectionStatus(boolean connectedToDataSource)
    {
        this.connectedToDataSource = connectedToDataSource;
    }

    public ConnectionStatus(ByteBuffer buffer)
    {
        // Any nonzero short reads as connected, so 1 and, say, 5 both give true.
        this(buffer.getShort() == 0 ? false : true);
    }

    public boolean getConnectedToDataSource()
    {
        return connectedToDataSource;
    }

    // IRecord
    public IRecordHeader getHeader()
    {
        return new RecordInfo(556793856,
                2);
    }

    // Write status to binary buffer
    public void toBuffer(ByteBuffer buffer)
    {
        // Only 1 or 0 is ever written.
        buffer.putShort((short)(connectedToDataSource ? 1 : 0));
    }
}

/*
 * Record that binds an int handle to a TypeDescriptor, so later records can refer to the type by
 * handle alone. It writes the handle first and then the descriptor, and the buffer constructor
 * reads them back in that same order.
 */
package com.cydanex.dataflow.livedata.tcp;

import com.cydanex.asio.record.IRecord;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;

public class HandleAlias implements IRecord
{
    // The handle to alias for this type descriptor
    private final int handle;

    // The type descriptor the handle stands for
    private final TypeDescriptor typeDescriptor;

    public HandleAlias(int handle, TypeDescriptor typeDescriptor)
    {
        this.handle = handle;
        this.typeDescriptor = typeDescriptor;
    }

    public HandleAlias(ByteBuffer buffer)
    {
        this(buffer.getInt(),
                new TypeDescriptor(buffer));
    }
    
    public RecordInfo getHeader()
    {
        // The fixed 40 bytes count the 4-byte handle plus 36 for the descriptor (16 + 16 + 4). The
        // descriptor's encoding has to stay that long, or the declared size and the written bytes
        // disagree.
        return new RecordInfo(50331648,
                4+16+16+4);
    }

    public void toBuffer(ByteBuffer buffer)
    {
        buffer.putInt(handle);
        typeDescriptor.toBuffer(buffer);
    }
    
    public int getHandle()
    {
        return handle;
    }
    
    public TypeDescriptor getTypeDescriptor()
    {
        return typeDescriptor;
    }
}

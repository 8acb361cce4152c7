/*
 * Encodes and decodes the answer to a live data request: the echoed request, a two-byte status and
 * an optional text message. Only the static factories build one. create parses the wire form,
 * while createOK, createDenied and createError fix the status at 0, 1 or 2, which isOK, isDenied
 * and isError test.
 */
package com.cydanex.dataflow.livedata.tcp;

import com.cydanex.asio.record.IRecord;
import com.cydanex.protocol.Helpers;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;

public class LiveDataRequestResponse implements IRecord
{
    private final LiveDataRequest request;
    private final short status;
    private final String message;

    private LiveDataRequestResponse(LiveDataRequest request, short status, String message)
    {
        this.request = request;
        this.status = status;
        this.message = message;
    }

    public static LiveDataRequestResponse create(RecordInfo recordInfo, ByteBuffer buffer)
    {
        int recordSize = recordInfo.getRecordSize();

        LiveDataRequest request = new LiveDataRequest(buffer);
        short status = buffer.getShort();

        // The message fills whatever follows the request and the status. With the request's
        // 38-byte size and a record size of 45, 45 - 38 - 2 = 5 message bytes are read.
        String message = Helpers.getString(buffer, recordSize - request.getHeader().getRecordSize() - 2);

        return new LiveDataRequestResponse(request, status, message);
    }

    public static LiveDataRequestResponse createOK(LiveDataRequest request)
    {
        // An OK response carries no message, so its size is just 38 + 2 = 40.
        return new LiveDataRequestResponse(request, (short) 0, null);
    }

    public static LiveDataRequestResponse createDenied(LiveDataRequest request, String message)
    {
        // Status 1. The message gives the reason for the denial.
        return new LiveDataRequestResponse(request, (short) 1, message);
    }

    public static LiveDataRequestResponse createError(LiveDataRequest request, String message)
    {
        // Status 2. The message describes the error.
        return new LiveDataRequestResponse(request, (short) 2, message);
    }

    // IRecord
    public RecordInfo getHeader()
    {
        // The size counts the message bytes exactly as they are written by toBuffer.
        return new RecordInfo(555745280,
                request.getHeader().getRecordSize()+(message != null ? message.getBytes().length : 0)+2);
    }

    // Write response to binary buffer
    public void toBuffer(ByteBuffer buffer)
    {
        request.toBuffer(buffer);
        buffer.putShort(status);
        // A null message writes nothing, which matches the zero the header adds for it.
        if (message != null)
            buffer.put(message.getBytes());
    }

    // Test on the request status
    public boolean isOK()
    {
        return status == 0;
    }

    public boolean isDenied()
    {
        return status == 1;
    }

    public boolean isError()
    {
        return status == 2;
    }

    // The reason for denied or error requests
    public String getMessage()
    {
        return message;
    }
    
    // The original request
    public LiveDataRequest getRequest()
    {
        return request;
    }
}

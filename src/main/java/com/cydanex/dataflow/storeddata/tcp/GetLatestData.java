/*
 * Query for the latest stored data of one type descriptor, answered with a LatestDataResult; it
 * has ID 0x20300000 and no payload beyond the descriptor.
 */
package com.cydanex.dataflow.storeddata.tcp;

import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.LatestDataResult;
import com.cydanex.dataflow.storeddata.StoredDataResult;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;

public class GetLatestData extends GetBase<LatestDataResult> {

    public GetLatestData(TypeDescriptor descriptor) {
        super(descriptor);
    }

    public GetLatestData(RecordInfo header, ByteBuffer buffer) {
        super(header, buffer);
    }

    @Override
    public void setError() {
        // Failure hands over an error result with no data, which wakes any caller blocked in get.
        deliver(new LatestDataResult(null, StoredDataResult.Code.Error));
    }

    @Override
    int thisId() {
        return 0x20300000;
    }

    @Override
    int thisSize() {
        return 0;
    }

    @Override
    void thisToBuffer(ByteBuffer buffer) {
    }

    public String toString() {
        return "Latest " + getDescriptor();
    }
}

/*
 * Reply to a latest-data query, with ID 0x20600000. The payload is a 2-byte result code followed
 * by items, each a 4-byte length and then that many bytes. Decoding checks every length against
 * what the record size still leaves.
 */
package com.cydanex.dataflow.storeddata.tcp;

import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.storeddata.LatestDataResult;
import com.cydanex.dataflow.storeddata.StoredDataResult;
import com.cydanex.protocol.ProtocolException;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.LinkedList;

public class PutLatestData extends PutBase<LatestDataResult> {

    public PutLatestData(int refNum, LatestDataResult result) {
        super(refNum, result);
    }

    public PutLatestData(RecordInfo header, ByteBuffer buffer) {
        super(header, readLatestData(header, buffer));
    }

    private static LatestDataResult readLatestData(RecordInfo header, ByteBuffer buffer) {
        StoredDataResult.Code code = StoredDataResult.Code.fromBuffer(buffer);
        // The record size covers the code and all items; the 2 matches the code bytes counted in
        // thisSize.
        int toRead = header.getRecordSize() - 2;
        Collection<DataLatestBytes> data = new LinkedList<DataLatestBytes>();
        while (toRead > 0) {
            int size = buffer.getInt();
            // A negative length, or one larger than the bytes left after its own 4-byte prefix, is
            // rejected; e.g. with 12 left, a length of 8 fits and leaves 0, while 9 throws.
            if (size < 0 || size > toRead - 4) {
                throw new ProtocolException("PutLatestData");
            }
            DataLatestBytes bytes = new DataLatestBytes(buffer, size);
            data.add(bytes);
            toRead -= 4 + size;
        }
        if (toRead < 0) {
            throw new ProtocolException("PutLatestData");
        } else {
            LatestDataResult result = new LatestDataResult(data, code);
            return result;
        }
    }

    @Override
    protected int thisId() {
        return 0x20600000;
    }

    @Override
    protected int thisSize() {
        LatestDataResult data = getData();
        int size = 2;
        // Each item costs its 4-byte length prefix plus its bytes, so two items of 5 and 10 bytes
        // give 2+9+14 = 25.
        for (DataLatestBytes item : data.data) {
            size += 4 + item.size();
        }
        return size;
    }

    @Override
    protected void thisToBuffer(ByteBuffer buffer) {
        LatestDataResult data = getData();
        data.code.toBuffer(buffer);
        for (DataLatestBytes item : data.data) {
            buffer.putInt(item.size());
            item.to_buffer(buffer);
        }
    }
}

/*
 * Reply record that carries a result and the reference number of the query it answers, so the
 * receiver can match the two. The reference sits in the low 20 bits of the record ID, and the
 * subclass supplies the high ID bits, the size and the payload.
 */
package com.cydanex.dataflow.storeddata.tcp;

import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordHeader;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;

public abstract class PutBase<R> implements IRecord {

    private final R             data;
    private final int           refNum;

    protected PutBase(int refNum, R data) {
        this.refNum = refNum;
        this.data = data;
    }

    protected PutBase(RecordInfo header, R data) {
        // Example: ID 0x20600007 gives reference number 7.
        this(header.getID() & 0x000FFFFF, data);
    }

    public R getData() {
        return data;
    }

    public int getRefNum() {
        return refNum;
    }

    protected abstract int thisId();

    protected abstract int thisSize();

    protected abstract void thisToBuffer(ByteBuffer buffer);

    public IRecordHeader getHeader() {
        return new RecordInfo(thisId() | refNum, thisSize());
    }

    public void toBuffer(ByteBuffer buffer) {
        thisToBuffer(buffer);
    }

    @Override
    public String toString() {
        return data.toString();
    }
}

/*
 * Represents a stored-data query record that can be encoded to or decoded from the wire and that
 * also carries its answer back to a waiting caller. A query holds a type descriptor and a
 * reference number kept in the low 20 bits of the record ID, with the subclass ID in the high
 * bits. Encoding writes the descriptor first, then the subclass fields. A caller blocks in get
 * until deliver, set or setError hands over one result.
 */
package com.cydanex.dataflow.storeddata.tcp;

import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordHeader;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public abstract class GetBase<R> implements IRecord {

    private final TypeDescriptor descriptor;
    /**
     * Stays 0 for queries built from a descriptor until setRefNum is called.
     */
    private int refNum;

    /**
     * Capacity 1: deliver fills the single slot and get empties it.
     */
    private final BlockingQueue<R> resultQueue = new ArrayBlockingQueue<R>(1);

    GetBase(TypeDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    GetBase(RecordInfo header, ByteBuffer buffer) {
        this(new TypeDescriptor(buffer));
        // Example: ID 0x20200005 gives reference number 5.
        int refNum = header.getID() & 0x000FFFFF;
        this.refNum = refNum;
    }

    public TypeDescriptor getDescriptor() {
        return descriptor;
    }

    public R get() {
        try {
            R result = resultQueue.take();
            return result;
        } catch (InterruptedException e) {
            // An interrupt while waiting returns null in place of a result.
            return null;
        }
    }

    final void deliver(R data) {
        // offer fails while the slot is still full, so a second result arriving before get has
        // taken the first throws.
        if (!resultQueue.offer(data)) {
            throw new RuntimeException("Double addition");
        }
    }

    public void set(PutBase<R> put) {
        deliver(put.getData());
    }

    /**
     * Set what happens when things went bad
     */
    public abstract void setError();

    public final void setRefNum(int refNum) {
        this.refNum = refNum;
    }

    public int getRefNum() {
        return refNum;
    }

    abstract int thisId();

    abstract int thisSize();

    abstract void thisToBuffer(ByteBuffer buffer);

    @Override
    public IRecordHeader getHeader() {
        // Only a value that fits in 20 bits can be ORed into the ID without touching the type
        // bits.
        if (refNum < 0 || refNum > 0x000FFFFF)
            throw new RuntimeException("GetBase reference number");
        // The size is 36 plus the subclass payload, e.g. a 16-byte payload gives 52.
        return new RecordInfo(thisId() | refNum, 36 + thisSize());
    }

    @Override
    public void toBuffer(ByteBuffer buffer) {
        descriptor.toBuffer(buffer);
        thisToBuffer(buffer);
    }
}

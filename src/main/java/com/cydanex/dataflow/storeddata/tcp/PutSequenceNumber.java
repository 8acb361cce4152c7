/*
 * Reads and writes a reply that carries a first and last sequence number, a first and last time,
 * and a result code. The intervals are rebuilt with SequenceNumberResult.make, and the fields are
 * written back in the same order they were read.
 */
package com.cydanex.dataflow.storeddata.tcp;

import com.cydanex.dataflow.storeddata.SequenceNumberResult;
import com.cydanex.dataflow.storeddata.StoredDataResult;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;

public class PutSequenceNumber extends PutBase<SequenceNumberResult> {
  public PutSequenceNumber(int ref_num, SequenceNumberResult value) {
    super(ref_num, value);
  }
  
  public PutSequenceNumber(RecordInfo proto, ByteBuffer buffer) {
    super(proto, parseResult(buffer));
  }
  
  private static SequenceNumberResult parseResult(ByteBuffer buffer) {
    int first_seq = buffer.getInt();
    int last_seq = buffer.getInt();
    long first_time = buffer.getLong();
    long last_time = buffer.getLong();
    // Here the code comes after the numbers, while PutSequenceData puts it first.
    StoredDataResult.Code code = StoredDataResult.Code.fromBuffer(buffer);
    return SequenceNumberResult.make(code, first_seq, first_time, last_seq, last_time);
  }
  
  @Override protected int thisId() { return 0x20900000; }

  /**
   * 4 + 4 for the two sequence numbers, plus 8 + 8 for the two times, plus 2 for the code, gives
   * 26.
   */
  @Override protected int thisSize() { return 26; }

  @Override protected void thisToBuffer(ByteBuffer buffer) {
    final SequenceNumberResult r = this.getData();
    buffer.putInt(r.sequenceInterval.getFirst());
    buffer.putInt(r.sequenceInterval.getLast());
    buffer.putLong(r.timeInterval.getFirst());
    buffer.putLong(r.timeInterval.getLast());
    r.code.toBuffer(buffer);
  }
}

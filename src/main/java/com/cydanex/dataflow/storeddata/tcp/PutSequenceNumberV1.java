/*
 * Reads and writes a shorter reply form that holds a single sequence number, a single time and a
 * result code. It maps that reply onto the same SequenceNumberResult as the longer form.
 */
package com.cydanex.dataflow.storeddata.tcp;

import com.cydanex.dataflow.storeddata.SequenceNumberResult;
import com.cydanex.dataflow.storeddata.StoredDataResult;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;

public class PutSequenceNumberV1 extends PutBase<SequenceNumberResult> {
  public PutSequenceNumberV1(int ref_num, SequenceNumberResult value) {
    super(ref_num, value);
  }
  
  public PutSequenceNumberV1(RecordInfo proto, ByteBuffer buffer) {
    super(proto, parseResult(buffer));
  }
  
  private static SequenceNumberResult parseResult(ByteBuffer buffer) {
    final int seq = buffer.getInt();
    final long time = buffer.getLong();
    final StoredDataResult.Code code = StoredDataResult.Code.fromBuffer(buffer);
    // The single value becomes both ends, so the result holds one-point intervals.
    return SequenceNumberResult.make(code, seq, time, seq, time);
  }

  @Override protected int thisId() { return 0x20400000; }

  /**
   * 4 bytes for the sequence number, 8 for the time and 2 for the code.
   */
  @Override protected int thisSize() { return 14; }

  @Override protected void thisToBuffer(ByteBuffer buffer) {
    final SequenceNumberResult r = this.getData();
    // Only the first ends are written, so a result with wider intervals loses its last ends here.
    buffer.putInt(r.sequenceInterval.getFirst());
    buffer.putLong(r.timeInterval.getFirst());
    r.code.toBuffer(buffer);
  }
}

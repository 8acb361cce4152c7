/*
 * Reads and writes a reply record holding a result code, an interval count, that many int
 * intervals, and then a run of data items, each with a 4-byte length in front. The reading
 * constructor parses this within the size the record header gives. thisSize and thisToBuffer
 * produce the same layout for sending.
 */
package com.cydanex.dataflow.storeddata.tcp;

import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.storeddata.SequenceDataResult;
import com.cydanex.dataflow.storeddata.StoredDataResult;
import com.cydanex.protocol.ProtocolException;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.utils.IntIntervals;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.LinkedList;

public class PutSequenceData extends PutBase<SequenceDataResult> {
  
  public PutSequenceData(int ref_num, SequenceDataResult value) {
    super(ref_num, value);
  }
  
  public PutSequenceData(RecordInfo proto, ByteBuffer buffer) {
    super(proto, parseResult(proto, buffer));
  }
  
  private static SequenceDataResult parseResult(RecordInfo proto, ByteBuffer buffer) {
    StoredDataResult.Code code = StoredDataResult.Code.fromBuffer(buffer);
    
    final int interval_count = buffer.getInt();
    // Six bytes of the record go to the code and the count, and each interval takes 8. The 8L
    // forces a long multiply so a huge count cannot overflow. For example, a 30-byte record allows
    // at most (30 - 6) / 8 = 3 intervals.
    if (interval_count < 0 || 8L*interval_count > proto.getRecordSize() - (4 + 2)) {
      throw new ProtocolException("PutSequenceData");
    }
    final IntIntervals intervals = GetSequenceData.readIntervals(buffer, interval_count);
    
    // Whatever follows the header and the intervals belongs to the data items.
    int size_left = proto.getRecordSize() - (4 + 2) - 8*intervals.count();
    
    final Collection<DataSequenceTimeBytes> data = new LinkedList<DataSequenceTimeBytes>();
    while (size_left > 0) {
      int des_size = buffer.getInt();
      // Each item needs its 4-byte length plus des_size bytes, and both must fit in what is left.
      if (des_size < 0 || des_size > size_left - 4) throw new ProtocolException("PutSequenceData");
      data.add(new DataSequenceTimeBytes(buffer, des_size));
      size_left -= des_size + 4;
    }
    if (size_left < 0) throw new ProtocolException("PutLatestData");
    
    return new SequenceDataResult(data, intervals, code);
  }

  @Override protected int thisId() { return 0x20500000; }
  
  @Override protected int thisSize() { 
    final SequenceDataResult res = getData();
    // This must match thisToBuffer: 6 bytes for the code and count, 8 per interval, then 4 plus
    // the item size for each data item.
    int size = 6 + 8*res.intervals.count();
    for (final DataSequenceTimeBytes des : res.data) {
      size += 4 + des.size();
    }
    return size;
  }

  @Override protected void thisToBuffer(ByteBuffer buffer) {
    final SequenceDataResult res = this.getData();
    
    res.code.toBuffer(buffer);
    buffer.putInt(res.intervals.count());
    GetSequenceData.writeIntervals(buffer, res.intervals);
    
    for (final DataSequenceTimeBytes des : res.data) {
      buffer.putInt(des.size());
      des.to_buffer(buffer);
    }
  }
}

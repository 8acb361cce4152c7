/*
 * Base for sequence/time records, which start with a flags byte followed by a sequence number and
 * a time, each stored in 4 bytes when the value allows and in 8 bytes otherwise. The value
 * constructor picks the flags, and the buffer constructor reads them back. seqTimeSize, to_buffer
 * and getDataSequenceTimeBytes all follow the same flags, so the header is 9, 13 or 17 bytes.
 */
package com.cydanex.dataflow.data;

import com.cydanex.utils.Comparators;
import com.cydanex.utils.TimeUtils;

import java.nio.ByteBuffer;
import java.util.Comparator;

public abstract class IDataSequenceTime implements IData {
	private final byte flags;
	private final long sequence;
	private final long time;

	public IDataSequenceTime(long sequence, long time) {
		byte flags = 0;
		// Bit 1 is set when the sequence lies between 0 and 4294967295, which fits in an int after
		// adding Integer.MIN_VALUE; for example, 5 is stored as -2147483643 and read back as 5.
		if(sequence >= 0L &&
				sequence + Integer.MIN_VALUE <= Integer.MAX_VALUE)
			flags |= 1;
		// Bit 2 is set for a non-negative time in whole seconds up to 4294967295 seconds, which is
		// then stored as seconds in an int; a time of 1500 ms fails the test and takes 8 bytes.
		if((time % 1000) == 0 && time >= 0 &&
				time / 1000L + Integer.MIN_VALUE <= Integer.MAX_VALUE)
			flags |= 2;

		this.flags = flags;
		this.sequence = sequence;
		this.time = time;
	}

	public IDataSequenceTime(ByteBuffer buf) {
		this.flags = buf.get();
		this.sequence = (this.flags & 1) != 0 ?
			(long)buf.getInt() - Integer.MIN_VALUE :
			buf.getLong();

		this.time = (this.flags & 2) != 0 ?
			((long)buf.getInt() - Integer.MIN_VALUE) * 1000L :
			buf.getLong();
	}

	public long getSequence() {
		return sequence;
	}

	public long getTime() {
		return time;
	}

	protected abstract int this_size();
	protected abstract void this_to_buffer(ByteBuffer buf);

	protected int seqTimeSize() {
		return 1 + ((flags & 1) != 0 ? 4 : 8) + ((flags & 2) != 0 ? 4 : 8);
	}

	@Override
	public final int size() {
		return seqTimeSize() + this_size();
	}

	@Override
	public final void to_buffer(ByteBuffer buf) {
		buf.put(flags);
		if((flags & 1) != 0)
			buf.putInt((int)(sequence + Integer.MIN_VALUE));
		else
			buf.putLong(sequence);

		if((flags & 2) != 0)
			buf.putInt((int)(time / 1000L + Integer.MIN_VALUE));
		else
			buf.putLong(time);

		this_to_buffer(buf);
	}

	public final DataSequenceTimeBytes getDataSequenceTimeBytes() {
		byte[] bytes = new byte[this_size()];
		this_to_buffer(ByteBuffer.wrap(bytes));
		return new DataSequenceTimeBytes(sequence, time, bytes);
	}

	@Override
	public String toString() {
		return "seq " + sequence + ", time " + TimeUtils.formatDate(time);
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof IDataSequenceTime) {
			IDataSequenceTime other = (IDataSequenceTime)o;
			return sequence == other.sequence && time == other.time;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Truncates the sequence to an int; equal records share a sequence, so their hashes agree.
		return (int)sequence;
	}

	public static Comparator<IDataSequenceTime> sequenceComparator =
			new Comparator<IDataSequenceTime>() {
		@Override
		public final int compare(IDataSequenceTime o1, IDataSequenceTime o2) {
			return Comparators.compareLongs(o1.getSequence(),
					o2.getSequence());
		}
	};
}

/*
 * Replacement for the com.imagero.uio class of that name, which no registry serves: a random
 * access input over a byte array, as the ucar.unidata.io.RandomAccessFile that the GRIB decoder
 * reads.
 */
package com.imagero.uio;

import java.io.IOException;

import ucar.unidata.io.RandomAccessFile;

public class RandomAccessInput extends RandomAccessFile {
	private final byte[] data;

	RandomAccessInput(byte[] data, int byteOrder) {
		super(8192);
		this.data = data;
		this.location = "memory";
		order(byteOrder);
	}

	@Override
	public long length() {
		return data.length;
	}

	@Override
	protected int read_(long pos, byte[] b, int off, int len) throws IOException {
		if (pos >= data.length)
			return -1;
		int n = (int) Math.min(len, data.length - pos);
		System.arraycopy(data, (int) pos, b, off, n);
		return n;
	}
}

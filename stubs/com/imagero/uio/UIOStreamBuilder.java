/*
 * Replacement for the com.imagero.uio class of that name, which no registry serves: builds a
 * RandomAccessInput from a URL's bytes or a byte array, in the byte order given as 0x4D4D
 * (big-endian) or 0x4949 (little-endian).
 */
package com.imagero.uio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import ucar.unidata.io.RandomAccessFile;

public class UIOStreamBuilder {
	private final byte[] data;
	private int byteOrder = RandomAccessFile.BIG_ENDIAN;

	public UIOStreamBuilder(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			data = out.toByteArray();
		}
	}

	public UIOStreamBuilder(byte[] data) {
		this.data = data;
	}

	public UIOStreamBuilder setByteOrder(int order) {
		byteOrder = order == 0x4949 ? RandomAccessFile.LITTLE_ENDIAN : RandomAccessFile.BIG_ENDIAN;
		return this;
	}

	public RandomAccessInput create() throws IOException {
		return new RandomAccessInput(data, byteOrder);
	}
}

package com.gallato.clientmodule.details;

import java.util.Arrays;

/**
 * Values are held in an array indexed by AttKey; access is synchronized on the instance.
 */
public class Attachments {

	private Object[] values = new Object[2];

	@SuppressWarnings("unchecked")
	public synchronized <T> T getAttachment(AttKey key) {
		int idx;
		// A null key, or an index past the current array, reads as absent instead of throwing.
		if (key != null && (idx = key.getIndex()) < values.length)
			return (T)values[idx];
		return null;
	}

	public synchronized void setAttachment(AttKey key, Object obj) {

		// Grow storage to the next multiple of four that holds the index.

		int idx = key.getIndex();
		// For example, index 5 grows the array to 8 and index 8 grows it to 12.
		if (idx >= values.length)
			values = Arrays.copyOf(values, 4*((idx/4)+1));

		values[idx] = obj;

	}

}

/*
 * Fixed slot index that addresses one value in an Attachments store.
 */
package com.gallato.clientmodule.details;

public class AttKey {

	private final int idx;

	protected AttKey(int idx) {
		this.idx = idx;
	}

	protected int getIndex() {
		return idx;
	}

}

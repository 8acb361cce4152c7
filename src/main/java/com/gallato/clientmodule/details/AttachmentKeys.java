/*
 * Issues keys numbered 0, 1, 2 upward; the atomic counter gives concurrent callers distinct
 * indices.
 */
package com.gallato.clientmodule.details;

import java.util.concurrent.atomic.AtomicInteger;

public class AttachmentKeys {

	private AtomicInteger keyCounter = new AtomicInteger();

	public AttKey newKey() {
		return new AttKey(keyCounter.getAndIncrement());
	}

}

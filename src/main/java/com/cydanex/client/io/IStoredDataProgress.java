/*
 * Stored fetch callbacks: runs bracketed, progress, retryable errors.
 */
package com.cydanex.client.io;

public interface IStoredDataProgress {
    void begin();

    void progress(long done, long todo);

    void end();

    void error(String message);
}

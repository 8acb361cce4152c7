/*
 * Writes one encoded query reply from the IO service's callback queue after a worker thread has
 * built it. If the reader was cancelled in the meantime, the reply is dropped with a debug log.
 * Otherwise it goes through the connection's keep-alive writer, and a failed write closes the
 * connection.
 */
package com.cydanex.dataflow.storeddata.tcp;

import com.cydanex.asio.IHandleCustomCallback;
import com.cydanex.asio.IOError;
import com.cydanex.protocol.session.IHandleWriteKeepAlive;

import java.nio.ByteBuffer;

/**
 * User callback used to make sure results are processed in the context of the {@link IOService}
 * execution queue.
 */
final class ResultWriter implements IHandleCustomCallback {
    final int                  requestNumber;
    private ByteBuffer         buffer;

    final IncomingConnection connection;

    ResultWriter(IncomingConnection connection, int requestNumber, ByteBuffer buffer) {
        this.connection = connection;
        this.requestNumber = requestNumber;
        this.buffer = buffer;
    }

    @Override
    public final void handle_custom_callback() {
        // A close while the request ran on the executor cancels the reader, so replies for a
        // closed connection are not written.
        if (connection.reader.is_cancelled()) {
            connection.logDebug("Cancelled request " + requestNumber);
        } else {
            connection.writer.write(buffer, new IHandleWriteKeepAlive() {
                public final void handle_write_keep_alive(IOError e) {
                    if (e.isOK()) {
                        connection.logDebug("Done request " + requestNumber);
                    } else {
                        connection.closeConnection("Write failed for request " + requestNumber + ": " + e);
                    }
                }
            });
        }
    }
}

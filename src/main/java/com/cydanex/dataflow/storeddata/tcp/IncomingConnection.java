/*
 * Serves one accepted TCP client of the stored-data bridge. A factory turns incoming records into
 * queries by the high 12 ID bits. The client must sign in within 5 seconds and gets a sign-in
 * reply before any query is accepted. Each query then runs on the executor against the data
 * provider, and its encoded reply goes back to the IO service through a ResultWriter, which writes
 * it. closeConnection cancels the reader and writer and tells the close listener.
 */
package com.cydanex.dataflow.storeddata.tcp;

import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IOError;
import com.cydanex.asio.IOService;
import com.cydanex.asio.TCPSocket;
import com.cydanex.asio.Timer;
import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordFactory;
import com.cydanex.asio.record.RecordWriter;
import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;
import com.cydanex.dataflow.storeddata.LatestDataResult;
import com.cydanex.dataflow.storeddata.SequenceDataResult;
import com.cydanex.dataflow.storeddata.SequenceNumberResult;
import com.cydanex.protocol.ARecordFactory;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.protocol.SignIn;
import com.cydanex.protocol.GallaToDefaults;
import com.cydanex.protocol.GallaToProtocol;
import com.cydanex.protocol.session.IHandleKeepAliveError;
import com.cydanex.protocol.session.IHandleReadRecordKeepAlive;
import com.cydanex.protocol.session.RecordReaderKeepAlive;
import com.cydanex.protocol.session.WriterKeepAlive;
import com.cydanex.utils.Asio;
import com.cydanex.utils.Duration;
import com.cydanex.utils.TimeUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public class IncomingConnection implements IHandleKeepAliveError, IHandleReadRecordKeepAlive {

    static private final Logger   logger  = StoredDataTcpBridge.logger;

    /**
     * Time a client has to finish sign-in before the connection is closed.
     */
    static private final Duration timeout = new Duration(5, Duration.Unit.SECONDS);

    /**
     * Maps a decoded header to a record: major 0x01000000 is a sign-in; otherwise the high 12 bits
     * pick the query type, and an unknown type gives null.
     */
    private final static IRecordFactory    recordFactory = new ARecordFactory() {
                                                             @Override
                                                             public final IRecord fromBuffer(RecordInfo header, ByteBuffer buffer) {
                                                                 int id = header.getID();
                                                                 int major = GallaToProtocol.getMajor(id);
                                                                 if (major == 0x01000000) {
                                                                     return new SignIn(header, buffer);
                                                                 } else {
                                                                     switch (id & 0xFFF00000) {
                                                                         case 0x20100000:
                                                                             // ID 0x20100000 covers two layouts told apart by
                                                                             // size: exactly 46 bytes is the old time-plus-flag
                                                                             // form, and any other size is read as the from/to
                                                                             // form.
                                                                             if (header.getRecordSize() == GetSequenceNumberV1.sizeRecord) {
                                                                                 logger.info("Got GetSequenceNumberMix - old version");
                                                                                 return new GetSequenceNumberV1(header, buffer);
                                                                             } else {
                                                                                 logger.info("Got GetSequenceNumberMix - new version");
                                                                                 return new GetSequenceNumber(header, buffer);
                                                                             }
                                                                         case 0x20200000:
                                                                             // 1024 caps the item count any client can request.
                                                                             return new GetSequenceData(header, buffer, 1024);
                                                                         case 0x20300000:
                                                                             return new GetLatestData(header, buffer);
                                                                         case 0x20800000:
                                                                             return new GetSequenceNumber(header, buffer);
                                                                         default:
                                                                             return null;
                                                                     }
                                                                 }
                                                             }
                                                         };

    private final CloseListener           closeListener;
    private final Executor                executor;
    private final IOService               ioService;

    private final String                  prefix;
    private final int                     connectionId;
    private final long                    startTime;

    private final IStoredDataProvider     dataProvider;

    /**
     * Its cancelled state also marks the connection as closed, for both closeConnection and
     * ResultWriter.
     */
    final RecordReaderKeepAlive           reader;
    /**
     * Stays null until a sign-in arrives, because its keep-alive interval comes from the client's
     * sign-in.
     */
    WriterKeepAlive                       writer        = null;
    /**
     * Numbers requests for log messages; only the Request constructor changes it.
     */
    private int                           requestCount  = 0;

    /**
     * Moves from reading_signin to writing_signin while the reply sign-in is sent, then to
     * signin_ok; queries are accepted only in signin_ok.
     */
    ConnectionState                       state;
    /**
     * SignInWriter sets this to null once sign-in completes.
     */
    Timer                                 signInTimer   = null;

    private String message(Object what) {
        return prefix + what;
    }

    /**
     * Called back when a connection is closed.
     */
    public interface CloseListener {
        public void closed();
    }

    public IncomingConnection(TCPSocket socket, int connectionId, long startTime,
            IStoredDataProvider dataProvider, Executor executor, CloseListener closeListener) {
        this.connectionId = connectionId;
        this.prefix = "[" + connectionId + "] ";
        this.startTime = startTime;

        this.dataProvider = dataProvider;
        this.executor = executor;
        this.closeListener = closeListener;

        this.ioService = socket.getIOService();
        this.reader = new RecordReaderKeepAlive(socket, recordFactory, this, this,
                GallaToDefaults.DefaultTimeout.inMillis());
        this.state = ConnectionState.reading_signin;

        // Only an OK timer result closes the connection; any other result is ignored.
        signInTimer = Asio.waitFromNowOnce(ioService, timeout, new IHandleTimeout() {
            @Override
            public void handle_timeout(IOError e) {
                if (e.isOK()) {
                    closeConnection("Sign-in timeout");
                }
            }
        });
    }

    final void logDebug(Object what) {
        logger.debug(message(what));
    }

    final void logInfo(Object what) {
        logger.info(message(what));
    }

    private void logWarn(Object what) {
        logger.warn(message(what));
    }

    final void closeConnection(Object reason) {
        // The whole close is skipped once the reader reports cancelled, and reader.cancel below is
        // how this method reaches that state.
        if (!reader.is_cancelled()) {
            // End of stream from the client counts as a normal close and logs at debug level; a
            // null reason logs nothing before the closing message.
            if (reason == IOError.read_eof) {
                logDebug(reason);
            } else if (reason != null) {
                logWarn(reason);
            }
            logInfo("Closing connection");
            reader.cancel();
            if (writer != null) {
                writer.cancel();
            }
            // The listener is told only after the reader and the writer are cancelled.
            closeListener.closed();
        }
    }

    /*
     * Callback from RecordReader
     */

    @Override
    public void handle_read_record_keep_alive(IRecord record) {
        // A null record is logged and skipped, and the connection stays open.
        if (record == null) {
            logWarn("Got null record");
            return;
        }

        if (state == ConnectionState.signin_ok) {
            // Each query is wrapped in a Request, numbered here on the reading thread, and run on
            // the executor so that provider calls do not hold up reading.
            if (record instanceof GetSequenceNumberV1) {
                executor.execute(new SequenceNumberV1Request((GetSequenceNumberV1) record));
            } else if (record instanceof GetSequenceNumber) {
                executor.execute(new SequenceNumberRequest((GetSequenceNumber) record));
            } else if (record instanceof GetSequenceData) {
                executor.execute(new SequenceDataRequest((GetSequenceData) record));
            } else if (record instanceof GetLatestData) {
                executor.execute(new LatestDataRequest((GetLatestData) record));
            } else {
                logWarn("Received unknown record: " + record);
            }
        } else if (state == ConnectionState.reading_signin) {
            if (record instanceof SignIn) {
                SignIn signIn = (SignIn) record;
                String identity = signIn.get_group() + "/" + signIn.get_identifier();
                // The writer uses the keep-alive interval the client asked for, while the reply
                // sign-in advertises the default keep-alive, this connection id and the start
                // time.
                writer = new WriterKeepAlive(reader.getSocket(), this, signIn.get_keep_alive().inMillis());
                state = ConnectionState.writing_signin;
                writer.write(RecordWriter.allocate_and_encode(new SignIn("StoredDataTcpBridge", String
                        .valueOf(connectionId), startTime, GallaToDefaults.DefaultKeepAlive)), new SignInWriter(this,
                        identity, signIn));
            } else {
                // Anything other than a sign-in as the first record ends the connection.
                closeConnection("Expecting sign-in");
            }
        } else {
            // Reached in writing_signin, so any record that arrives before the reply sign-in is
            // fully written closes the connection.
            closeConnection("Received record in wrong state");
        }
    }

    /*
     * Keep-alive error callback
     */

    @Override
    public void handle_keep_alive_error(IOError e, KeepAliveError keepAliveError) {
        // A read timeout is logged as Timeout; other errors pass the IOError itself as the reason,
        // so read_eof closes quietly at debug level.
        closeConnection(keepAliveError == KeepAliveError.ReadTimeout ? "Timeout" : e);
    }

    /*
     * Support classes
     */

    enum ConnectionState {
        reading_signin, writing_signin, signin_ok,
    }

    /**
     * The request number is set at construction, on the thread that read the record. run executes
     * on the executor: it builds the reply through createPut and queues the encoded bytes on the
     * IO service, where ResultWriter writes them.
     */
    private abstract class Request<T> implements Runnable {
        final T             request;
        private final int   requestNumber;

        public Request(T item) {
            this.request = item;
            this.requestNumber = ++requestCount;
            logDebug("Received request " + requestNumber + ": " + item);
        }

        public void run() {
            logDebug("Begin request " + requestNumber);
            final int        q   = requestNumber;
            final PutBase<?> put = createPut();
            logDebug( "Got result " + q + ": " + put );
            // Encoding here leaves the IO service with only finished bytes to write.
            final ByteBuffer buf = RecordWriter.allocate_and_encode( put );
            // The write is posted to the IO service and not made on the executor thread, so the
            // writer is used from the IO service's queue.
            ioService.add_custom_callback(new ResultWriter(IncomingConnection.this, q, buf));
        }

        abstract PutBase<?> createPut();
    }

    private final class SequenceNumberV1Request extends Request<GetSequenceNumberV1> {

        public SequenceNumberV1Request(GetSequenceNumberV1 item) {
            super(item);
        }

        /**
         * When requestFirst is set, this asks for the interval from the given time to the far
         * future and answers with its first sequence; otherwise it asks from time 0 to the given
         * time and answers with its last.
         */
        public final PutBase<?> createPut() {
            final SequenceNumberResult result;
            int first;
            long firstTime;
            if (request.requestFirst()) {
                result = dataProvider.getSequenceInterval(request.getDescriptor(), request.getTime(),
                        TimeUtils.futureTime);
                first = result.sequenceInterval.getFirst();
                firstTime = result.sequenceInterval.getFirst();
            } else {
                result = dataProvider.getSequenceInterval(request.getDescriptor(), 0, request.getTime());
                first = result.sequenceInterval.getLast();
                firstTime = result.sequenceInterval.getLast();
            }
            // The chosen value fills every position of the result, the provider's code is kept,
            // and the reply carries the query's reference number for matching.
            return new PutSequenceNumberV1(request.getRefNum(), SequenceNumberResult.make(result.code, first,
                    firstTime, first, firstTime));
        }
    }

    private final class SequenceNumberRequest extends Request<GetSequenceNumber> {

        SequenceNumberRequest(GetSequenceNumber get) {
            super(get);
        }

        @Override
        final PutBase<?> createPut() {
            // The provider's result goes back unchanged under the query's reference number.
            SequenceNumberResult result = dataProvider.getSequenceInterval(request.getDescriptor(),
                    request.getFromTime(), request.getToTime());
            return new PutSequenceNumber(request.getRefNum(), result);
        }
    }

    private final class LatestDataRequest extends Request<GetLatestData> {

        LatestDataRequest(GetLatestData get) {
            super(get);
        }

        @Override
        final PutBase<?> createPut() {
            // The latest data for the descriptor goes back as it is, tagged with the query's
            // reference number.
            LatestDataResult result = dataProvider.getLatestData(request.getDescriptor());
            return new PutLatestData(request.getRefNum(), result);
        }
    }

    private final class SequenceDataRequest extends Request<GetSequenceData> {

        SequenceDataRequest(GetSequenceData get) {
            super(get);
        }

        @Override
        final PutBase<?> createPut() {
            // Gathers data over all requested intervals, limited by the max count that was already
            // capped at 1024 when decoded.
            SequenceDataResult result = SequenceDataResult.getAllSequenceData(dataProvider, request.getDescriptor(),
                    request.getIntervals(), request.getMaxCount());
            return new PutSequenceData(request.getRefNum(), result);
        }
    }

}

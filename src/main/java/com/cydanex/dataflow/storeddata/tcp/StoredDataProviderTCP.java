/*
 * Client side of a stored-data query link over TCP. Each public query builds a request, queues it
 * through the IO service and returns the request's result. Queued requests wait in pendingRequests
 * until sendPending finds a connection; with none, it starts a Connector, which connects, swaps
 * SignIn records, then builds a KeepAliveSession and takes the server's request cap. Sent requests
 * are tracked by reference number in sentRequests, and replies decoded by recordFactory are
 * matched back to them. A connection is dropped after a short idle spell, once the cap is used up,
 * or on a keep-alive or write error; each drop fails the outstanding requests and calls
 * sendPending so that queued work reconnects.
 */
package com.cydanex.dataflow.storeddata.tcp;

import com.cydanex.asio.IHandleConnect;
import com.cydanex.asio.IHandleCustomCallback;
import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IHandleWrite;
import com.cydanex.asio.IOError;
import com.cydanex.asio.IOService;
import com.cydanex.asio.TCPSocket;
import com.cydanex.asio.Timer;
import com.cydanex.asio.record.IHandleReadRecord;
import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordFactory;
import com.cydanex.asio.record.RecordReader;
import com.cydanex.asio.record.RecordWriter;
import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;
import com.cydanex.dataflow.storeddata.LatestDataResult;
import com.cydanex.dataflow.storeddata.SequenceDataResult;
import com.cydanex.dataflow.storeddata.SequenceNumberResult;
import com.cydanex.protocol.ARecordFactory;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.protocol.SignIn;
import com.cydanex.protocol.GallaToDefaults;
import com.cydanex.protocol.session.IHandleKeepAliveError;
import com.cydanex.protocol.session.IHandleReadRecordKeepAlive;
import com.cydanex.protocol.session.IHandleWriteKeepAlive;
import com.cydanex.protocol.session.RecordReaderKeepAlive;
import com.cydanex.protocol.session.WriterKeepAlive;
import com.cydanex.utils.Asio;
import com.cydanex.utils.Duration;
import com.cydanex.utils.IntIntervals;
import com.cydanex.utils.SystemUtils;

import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

public class StoredDataProviderTCP implements IStoredDataProvider {
  /**
   * Sent in every sign-in and logged once when the class loads.
   */
  private static final String instanceUuid = SystemUtils.globalUUID.toString();
  
  static final Logger log = Logger.getLogger(StoredDataProviderTCP.class);
  
  static {
    log.info("Identifier: " + instanceUuid);
  }
  
  private static final Duration reconnectDelay    = GallaToDefaults.DefaultReconnect;
  private static final Duration keepAliveInterval = GallaToDefaults.DefaultKeepAlive;
  private static final Duration timeoutDuration   = GallaToDefaults.DefaultTimeout;
  /**
   * How long to wait after the last answer before closing an idle connection.
   */
  private static final Duration idleCloseDelay    = new Duration(50, Duration.Unit.MILLISECONDS);
  
  /**
   * Set from the server's sign-in reply. It caps how many requests one connection may carry in
   * total.
   */
  private int maxRequests;
  private final IOService ioService;
  private final SocketAddress address; 
  /**
   * Requests that have not been sent yet. This queue is touched only inside IO service callbacks.
   */
  private final Queue<GetBase<?>> pendingRequests = new LinkedList<GetBase<?>>();
  /**
   * Requests that have been sent but not yet answered, keyed by reference number.
   */
  final Map<Integer,GetBase<?>>   sentRequests     = new HashMap<Integer, GetBase<?>>();
  /**
   * getRequestStatus reads and resets this without going through the IO service, so it is atomic.
   */
  private final AtomicInteger sentCount = new AtomicInteger();
  
  KeepAliveSession session = null;
  Timer idleTimer = null;
  
  private int connectionCount = 0;
  /**
   * Counts every request sent on the current connection. Answers do not lower it; it is reset only
   * when the connection is dropped.
   */
  int inFlight = 0;
  /**
   * Incremented for each submit, so reference numbers never repeat within one provider.
   */
  private int refCounter = 0;
  
  ConnectionState state = ConnectionState.notConnected;
  
  enum ConnectionState { notConnected, connecting, connected; public static ConnectionState[] copyValues() { return values().clone(); } };
  
  public StoredDataProviderTCP(IOService io, SocketAddress address) {
    this.ioService = io;
    this.address = address;
  }
  
  /**
   * Moves queued requests onto the wire as far as the connection state and the cap allow. It is
   * called after every submit, every sign-in and every drop.
   */
  final void sendPending() {
    if (pendingRequests.isEmpty()) return;
    
    switch (state) {
    case notConnected: 
      // If this first attempt fails, every pending request is given an error instead of a retry
      // being scheduled.
      Connector con = new Connector(1);
      con.connect();
      return;
    case connecting:
      return; // Wait, do nothing.
    
    case connected:
      if (inFlight >= maxRequests) return; // In-flight limit reached, cannot send.
      
      // New requests are going out, so the pending idle close must not fire.
      if (idleTimer != null) idleTimer.cancel();
      
      // For example, with maxRequests 10, inFlight 7 and 5 pending, 3 are sent and 2 stay queued.
      final int to_send = Math.min(pendingRequests.size(), maxRequests - inFlight);
      log.debug("Sending " + to_send + " requests");      
      
      inFlight += to_send;
      sentCount.addAndGet(to_send);
      
      final List<GetBase<?>> tosend_list = new ArrayList<GetBase<?>>(to_send);
      int remaining = to_send;
      // Each request is registered before encoding, so a reply can always find it.
      while (remaining-- != 0) {
        final GetBase<?> p = pendingRequests.poll();
        sentRequests.put(p.getRefNum(), p);
        tosend_list.add(p);
      }
      // The whole batch goes out in one write. WriteAckHandler tears the connection down if that
      // write fails.
      final ByteBuffer tosend_buffer = RecordWriter.allocate_and_encode(tosend_list);
      session.send(tosend_buffer, new WriteAckHandler(this));
    }
  }
  
  /**
   * Numbering and queueing run as an IO service callback, so refCounter and the queue are only
   * changed on that thread.
   */
  private <R> void submit(final GetBase<R> r) {
    ioService.add_custom_callback(new IHandleCustomCallback() {
      public final void handle_custom_callback() {
        r.setRefNum(++refCounter);
        pendingRequests.add(r);
        sendPending();
      }
    });
  }
  
  public String getIdentifier() { return "tcp " + address; }
  public String getRequestStatus(boolean reset) {
    return "tcp:" + address + " " + (reset ? sentCount.getAndSet(0) : sentCount.get());
  }
  
  public SequenceNumberResult getSequenceInterval(TypeDescriptor type, long first_time, long last_time) {
    final GetSequenceNumber r = new GetSequenceNumber(type, first_time, last_time);
    submit(r);
    // The request is completed either by set from a matching reply or by setError when the
    // connection fails.
    return r.get();
  }

  public SequenceDataResult getSequenceData(TypeDescriptor type, IntIntervals intervals, int size_limit) {
    final GetSequenceData r = new GetSequenceData(type, intervals, size_limit);
    submit(r);
    return r.get();
  }

  public LatestDataResult getLatestData(TypeDescriptor type) {
    final GetLatestData r = new GetLatestData(type);
    submit(r);
    return r.get();
  }
  
   // ==================================================================    

  private final class Connector implements IHandleConnect, IHandleWrite, IHandleReadRecord {
    /**
     * Each attempt uses its own fresh socket.
     */
    private final TCPSocket socket;
    private final int attemptNumber;
    /**
     * Timer for the sign-in reply. It is armed in handle_write and cancelled in
     * handle_read_record.
     */
    private Timer waitTimer;
    
    public Connector(int attempt) { 
      this.socket = new TCPSocket(ioService, -5);
      this.attemptNumber = attempt;
    }
    
    protected final void connect() {
      state = ConnectionState.connecting;
      log.info("Connecting to " + address);
      socket.connect(address, this);
    }
    
    private void onConnectFailed(Object error) {
      // Both the sign-in timeout and the failed read can report the same failure. Cancelling the
      // socket means the second report returns here.
      if (socket.cancelled()) return;
      
      socket.cancel();
      
      log.info("Connect failed: " + error);
      
      if (attemptNumber == 1) {
        log.info("Notifying " + pendingRequests.size() + " requests of error");
        for (GetBase r : pendingRequests) {
          r.setError();
        }
        pendingRequests.clear();
        state = ConnectionState.notConnected;
      } else {    
        // Later attempts wait reconnectDelay and then try again with a new Connector. The state
        // stays connecting in the meantime.
        Asio.waitFromNowOnce(ioService, reconnectDelay, new IHandleTimeout() {
          public final void handle_timeout(IOError rep) {
            if (rep.isOK()) {
              new Connector(attemptNumber + 1).connect();
            }
          }
        });
      }
    }
    public final void handle_connect(IOError rep) {
      if (rep.isOK()) {
        final SignIn si = new SignIn("StoredDataProvider", instanceUuid, 1L, keepAliveInterval);
        final ByteBuffer bb = RecordWriter.allocate_and_encode(si);
        socket.write(bb, this);
      } else {
        onConnectFailed(rep);
      }
    }

    public final void handle_write(IOError rep) { 
      if (rep.isOK()) {
        // The server's SignIn must arrive within keepAliveInterval, or the attempt counts as
        // failed.
        waitTimer = Asio.waitFromNowOnce(ioService, keepAliveInterval, new IHandleTimeout() {
          public final void handle_timeout(IOError rep) {
            if (rep.isOK()) onConnectFailed("Sign-in timeout"); // Otherwise we cancelled the timer after reading the signin
          }
        });
        RecordReader.readOneRecord(socket, SignIn.signInFactory, this);
      } else {
        onConnectFailed(rep);
      }
    }

    public final void handle_read_record(IRecord rec, IOError rep) {
      // The timer is cancelled before any check, so a read error cannot also trigger the timeout
      // path.
      waitTimer.cancel();
      if (!rep.isOK()) { onConnectFailed(rep); return; }
      
      if (rec == null || !(rec instanceof SignIn)) { onConnectFailed("Expecting sign-in"); return; }
      
      final SignIn si = (SignIn) rec;
      
      // The writer is given the server's keep-alive period, not our own.
      session = new KeepAliveSession(socket, si.get_keep_alive());
      
      state = ConnectionState.connected;
      final long m = si.custom();
      // The custom field is the request cap. Zero, a negative value or anything beyond int range
      // means unlimited; for example, 0 gives Integer.MAX_VALUE and 20 gives 20.
      maxRequests = (int) (m > 0 && m <= Integer.MAX_VALUE ? m : Integer.MAX_VALUE);
      
      connectionCount += 1;
      
      log.info( "Signed in to " + address 
          + ", max requests " + (maxRequests == Integer.MAX_VALUE ? "unlimited" : maxRequests) 
          + ", connection " + connectionCount 
      );
      
      // Sends the requests that queued up while connecting.
      sendPending();
    }
  }
  
  /**
   * Wraps the reader and writer of one signed-in connection and handles what arrives on it.
   */
  final class KeepAliveSession implements IHandleKeepAliveError, IHandleReadRecordKeepAlive
  {
    private final RecordReaderKeepAlive reader;
    private final WriterKeepAlive writer;
    
    KeepAliveSession (TCPSocket socket, Duration their_keep_alive) {
      // The reader reports an error if nothing arrives within timeoutDuration.
      reader = new RecordReaderKeepAlive(socket, recordFactory, this, this, timeoutDuration.inMillis());
      writer = new WriterKeepAlive(socket, this, their_keep_alive.inMillis());
    }
    
    final void close() { reader.cancel(); writer.cancel(); }
    final void send(ByteBuffer bb, IHandleWriteKeepAlive handler) { writer.write(bb, handler); }

    public final void handle_read_record_keep_alive(IRecord r) {
      if (r == null) {
        log.warn("Received null record");
      } else if (r instanceof PutBase) {
        final PutBase p = (PutBase) r;
        // The request is removed as it is matched, so a second reply with the same number is
        // logged as unknown.
        final GetBase gr = sentRequests.remove(p.getRefNum());
        if (gr != null) {
          gr.set(p);
        } else {
          log.error("Got answer to unknown request");
        }
        
        if (sentRequests.isEmpty()) {
          // The cap is used up and nothing is outstanding. The connection can carry no more, so it
          // is closed at once, and sendPending reconnects if requests are queued.
          if (inFlight == maxRequests) {
            if (state == ConnectionState.connected) {
              log.info("Answered maximum allowed requests - closing connection");
              for (GetBase cr : sentRequests.values()) cr.setError();
              sentRequests.clear();
              session.close();
              session = null;
              if (idleTimer != null) idleTimer.cancel();
              inFlight = 0;
              state = ConnectionState.notConnected;
              sendPending();
            }
          } else {
            // Otherwise the connection closes after idleCloseDelay unless sendPending cancels this
            // timer by sending more. The state check skips a connection that has already been
            // dropped.
            idleTimer = Asio.waitFromNowOnce(ioService, idleCloseDelay, new IHandleTimeout() {
              public final void handle_timeout(IOError rep) {
                if (rep.isOK()) {
                  if (state == ConnectionState.connected) {
                    log.info("No more requests - closing connection");
                    for (GetBase cr : sentRequests.values()) cr.setError();
                    sentRequests.clear();
                    session.close();
                    session = null;
                    if (idleTimer != null) idleTimer.cancel();
                    inFlight = 0;
                    state = ConnectionState.notConnected;
                    sendPending();
                  }
                }
              }
            });
          }
        }
      } else {
        log.warn("Received unknown record: " + r);
      }
    }

    public final void handle_keep_alive_error(IOError rep, IHandleKeepAliveError.KeepAliveError ka_err) {
      final Object reason = (ka_err == IHandleKeepAliveError.KeepAliveError.ReadTimeout) ? "Keep-alive timeout" : rep;
      // Errors that arrive after the session has already been torn down are ignored.
      if (state != ConnectionState.connected) return;
      
      log.warn(reason);
      // Same teardown as on a write failure: fail the sent requests, close and forget the session,
      // reset the counters, then let sendPending reconnect for any queued requests.
      for (GetBase cr : sentRequests.values()) cr.setError();
      sentRequests.clear(); 
      session.close();
      session = null;  
      if (idleTimer != null) idleTimer.cancel();
      inFlight = 0;      
      state = ConnectionState.notConnected;
      sendPending();
    }
  }
  
  private static final IRecordFactory recordFactory = new ARecordFactory() {
    public final IRecord fromBuffer(RecordInfo proto, ByteBuffer buffer) {
      // The low 20 bits are masked off and the rest picks the reply type; for example, 0x20500003
      // becomes 0x20500000, a PutSequenceData. Unmatched ids give null, which the session logs.
      switch (proto.getID() & ~0xfffff) { 
      case 0x20900000: return new PutSequenceNumber(proto, buffer);
      case 0x20500000: return new PutSequenceData(proto, buffer);
      case 0x20600000: return new PutLatestData(proto, buffer);
      default: return null;
      }
    }
  };
}

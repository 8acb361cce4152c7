/*
 * Accepts TCP connections on a port and hands each one to an IncomingConnection along with the
 * stored-data provider and executor. At most maxConnections stay open: after each accept,
 * listening is re-armed only while below the cap, and the close listener re-arms it when a full
 * set drops by one. Accept errors discard the acceptor and retry after a default delay.
 * stopAccepts runs on the IO service, cancels both the acceptor and the retry timer, and stops
 * further starts.
 */
package com.cydanex.dataflow.storeddata.tcp;

import com.cydanex.asio.Acceptor;
import com.cydanex.asio.IHandleAccept;
import com.cydanex.asio.IHandleCustomCallback;
import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IOError;
import com.cydanex.asio.IOService;
import com.cydanex.asio.TCPSocket;
import com.cydanex.asio.Timer;
import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;
import com.cydanex.protocol.GallaToDefaults;
import com.cydanex.utils.Asio;

import java.util.concurrent.Executor;

public class StoredDataTcpBridge implements IHandleAccept, IHandleTimeout {
  protected static final Logger logger = Logger.getLogger(StoredDataTcpBridge.class);
  
  private final IOService ioService;
  private final int port, maxConnections, connectionTimeout;
  private final IStoredDataProvider storedData;  
  private final Executor executor;
  
  private Acceptor acceptor = null;
  private Timer retryTimer = null;
  private boolean stopped = false;
  
  private int connectionSeq = 0, activeConnections = 0;
  
  private IncomingConnection.CloseListener closeListener = new IncomingConnection.CloseListener() {
    public final void closed() {
      // The test runs before the decrement, because only at the cap was no accept left pending.
      // For example, with a cap of 2 and 2 active, a close re-arms and leaves 1 active.
      if (activeConnections == maxConnections) start_accept();
      activeConnections -= 1;
    }
  };
  
  public StoredDataTcpBridge(IOService io, int port, int maxConnections, int timeout, 
                             IStoredDataProvider sd, Executor executor) {
    this.ioService = io;
    this.port = port;
    this.maxConnections = maxConnections;
    this.connectionTimeout = timeout;
    this.storedData = sd;
    this.executor = executor;
  }
  
  public void start_accept() {
    if (!stopped) {
      logger.info("Listening on port " + port);
      // One acceptor is reused across accepts and is only rebuilt after an error cleared it.
      if (acceptor == null) acceptor = new Acceptor(ioService, port, -5);
      acceptor.accept(this);
    }
  }

  public void handle_accept(TCPSocket accepted, IOError rep) {
    if (rep.isOK()) {
      connectionSeq += 1; activeConnections += 1;
      logger.info("[" + connectionSeq + "] New connection (" + activeConnections + " connected)");
      new IncomingConnection(accepted, connectionSeq, connectionTimeout, storedData, executor, closeListener);
      if (activeConnections < maxConnections) start_accept();
    } else if (acceptor != null) {
      logger.warn("Accept error | " + rep);
      acceptor.cancel(); acceptor = null;
      if (!stopped) retryTimer = Asio.waitFromNowOnce(ioService, GallaToDefaults.DefaultListenRetry, this);
    }
  }
  
  public void handle_timeout(IOError rep) {
    // The timer has fired or been cancelled, so stopAccepts has nothing left to cancel here.
    retryTimer = null;
    if (rep.isOK()) start_accept();
  }
  
  public void stopAccepts() {
    ioService.add_custom_callback(new IHandleCustomCallback() {
      public final void handle_custom_callback() {
        logger.info("Cancelling accepts");
        if (acceptor != null) { acceptor.cancel(); acceptor = null; };
        if (retryTimer != null) { retryTimer.cancel(); retryTimer = null; };
        stopped = true;
      }
    });
  }
 
}

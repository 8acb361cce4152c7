/*
 * Completion handler for batched request writes. When a write fails while connected, it fails
 * every sent request, closes the session, resets the provider, and calls sendPending to reconnect
 * for queued requests.
 */
package com.cydanex.dataflow.storeddata.tcp;

import com.cydanex.asio.IOError;
import com.cydanex.protocol.session.IHandleWriteKeepAlive;

final class WriteAckHandler implements IHandleWriteKeepAlive {
  private StoredDataProviderTCP p;
  
  WriteAckHandler(StoredDataProviderTCP p) { this.p = p; }
  
  public final void handle_write_keep_alive(IOError rep) {
    if (rep.isOK()) return;
    
    // A failure reported after the connection has already been dropped is ignored.
    if (p.state != StoredDataProviderTCP.ConnectionState.connected) return;
    
    StoredDataProviderTCP.log.warn(rep);
    for (GetBase r : p.sentRequests.values()) r.setError();
    p.sentRequests.clear();
    p.session.close();
    p.session = null;  
    if (p.idleTimer != null) p.idleTimer.cancel();
    p.inFlight = 0;      
    p.state = StoredDataProviderTCP.ConnectionState.notConnected;
    p.sendPending();
  }
}

/*
 * Completion handler for writing the server's own sign-in reply. On success it cancels and clears
 * the sign-in timeout and moves the connection to signin_ok, after which queries are accepted; on
 * failure it closes the connection.
 */
package com.cydanex.dataflow.storeddata.tcp;

import com.cydanex.asio.IOError;
import com.cydanex.protocol.SignIn;
import com.cydanex.protocol.session.IHandleWriteKeepAlive;

final class SignInWriter implements IHandleWriteKeepAlive {
    private IncomingConnection connection;
    private String             identity;
    private SignIn             signIn;

    SignInWriter(IncomingConnection connection, String identity, SignIn signIn) {
        this.connection = connection;
        this.identity = identity;
        this.signIn = signIn;
    }

    @Override
    public final void handle_write_keep_alive(IOError e) {
        if (e.isOK()) {
            // Cancelling here stops the 5-second timeout from closing a connection that has
            // already signed in.
            connection.signInTimer.cancel();
            connection.signInTimer = null;
            connection.state = IncomingConnection.ConnectionState.signin_ok;
            connection.logInfo("Sign-in ok | " + identity + ", protocol version " + signIn.custom());
        } else {
            connection.closeConnection("Sending sign-in: " + e);
        }
    }
}

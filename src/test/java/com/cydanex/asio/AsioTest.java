/*
 * Tests the asio layer. Over loopback, it covers a record sent by a client and read from an
 * accepted socket, a UDP datagram echoed back, lines ended by CRLF, LF and CR and read back in
 * order, and a persistent connect that reaches an acceptor which only starts accepting later. It
 * also writes records to a byte stream and reads them back. Each network test drives everything on
 * one IOService. Its last handler cancels every socket and acceptor the test opened, and only
 * after io.run returns do the assertions check what the handlers collected. The timeouts fail a
 * test whose run never ends.
 */
package com.cydanex.asio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydanex.asio.record.IHandleReadRecord;
import com.cydanex.asio.record.IHandleReadString;
import com.cydanex.asio.record.IHandleWriteString;
import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.RecordReader;
import com.cydanex.asio.record.RecordWriter;
import com.cydanex.asio.record.StreamHelpers;
import com.cydanex.asio.record.StringReader;
import com.cydanex.asio.record.StringWriter;
import com.cydanex.asio.session.IHandlePersistentConnect;
import com.cydanex.asio.session.PersistentConnect;
import com.cydanex.protocol.ARecordFactory;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.protocol.UTCTime;
import com.cydanex.utils.Asio;
import com.cydanex.utils.Duration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AsioTest {

	/**
	 * Port 0 lets the system pick a free port; the socket is closed on return, so the test can
	 * bind that port itself.
	 */
	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Decodes every record body as a UTCTime, whatever the header says; all records in these tests
	 * are UTCTime.
	 */
	private static final ARecordFactory utcFactory = new ARecordFactory() {
		@Override
		public IRecord fromBuffer(RecordInfo header, ByteBuffer buffer) {
			return new UTCTime(buffer);
		}
	};

	@Test(timeout = 10000)
	public void recordWrittenIsReadOverLoopback() throws Exception {
		final IOService io = new IOService();
		final int port = freePort();
		final Acceptor acceptor = new Acceptor(io, port);
		final TCPSocket client = new TCPSocket(io);
		final List<IRecord> received = new ArrayList<IRecord>();

		acceptor.accept(new IHandleAccept() {
			public void handle_accept(final TCPSocket socket, IOError error) {
				assertTrue(error.isOK());
				// Reads a single record; its handler cancels the accepted socket, the client and
				// the acceptor, leaving no io work pending.
				new RecordReader(socket, utcFactory).read_record(new IHandleReadRecord() {
					public void handle_read_record(IRecord record, IOError error) {
						received.add(record);
						socket.cancel();
						client.cancel();
						acceptor.cancel();
					}
				});
			}
		});
		client.connect(new InetSocketAddress("127.0.0.1", port), new IHandleConnect() {
			public void handle_connect(IOError error) {
				assertTrue(error.isOK());
				// The record is encoded together with its header; the write handler ignores the
				// error, and the value read is what gets checked.
				client.write(RecordWriter.allocate_and_encode(new UTCTime(1234567L)), new IHandleWrite() {
					public void handle_write(IOError error) {
					}
				});
			}
		});
		// Runs the queued handlers on this thread; the assertions below see their results only
		// after it returns.
		io.run();

		assertEquals(1, received.size());
		assertEquals(1234567L, ((UTCTime) received.get(0)).getTime());
	}

	@Test(timeout = 10000)
	public void datagramsGoBothWaysOverLoopback() throws Exception {
		final IOService io = new IOService();
		final int port = freePort();
		// both with a priority of their own, as the TCP sockets take one
		final UDPPackets server = new UDPPackets(io, 2);
		final UDPSocket client = new UDPSocket(io, 2);
		final ByteBuffer serverBuffer = ByteBuffer.allocate(64);
		final ByteBuffer clientBuffer = ByteBuffer.allocate(64);
		// Shared by the client's send and the server's echo; it checks only the error.
		final IHandleSend sent = new IHandleSend() {
			public void handle_send(IOError error) {
				assertTrue(error.isOK());
			}
		};

		// Only the server binds the port before the receives are queued.
		assertTrue(server.bind(port).isOK());
		server.receive(serverBuffer, new IHandleReceive() {
			public void handle_receive(IOError error, SocketAddress sender) {
				assertTrue(error.isOK());
				// flip sets the limit to the bytes received and the position to 0, so exactly the
				// 4 bytes of "ping" are echoed.
				serverBuffer.flip();
				server.send(serverBuffer, sender, sent);
			}
		});
		client.send(ByteBuffer.wrap("ping".getBytes()), new InetSocketAddress("127.0.0.1", port), sent);
		client.receive(clientBuffer, new IHandleReceive() {
			public void handle_receive(IOError error, SocketAddress sender) {
				assertTrue(error.isOK());
				// The reply must come from the server's port.
				assertEquals(port, ((InetSocketAddress) sender).getPort());
				client.cancel();
				server.cancel();
			}
		});
		io.run();

		// The client buffer's position counts the bytes received, so 4 bytes are decoded for
		// "ping".
		assertEquals("ping", new String(clientBuffer.array(), 0, clientBuffer.position()));
	}

	@Test(timeout = 10000)
	public void linesWrittenAreReadOverLoopback() throws Exception {
		final IOService io = new IOService();
		final int port = freePort();
		final Acceptor acceptor = new Acceptor(io, port);
		final TCPSocket client = new TCPSocket(io);
		final List<String> lines = new ArrayList<String>();

		acceptor.accept(new IHandleAccept() {
			public void handle_accept(final TCPSocket socket, IOError error) {
				final IHandleReadString collect = new IHandleReadString() {
					public void handle_read_string(String line, IOError error) {
						lines.add(line);
						// The third line ends the test by cancelling both sockets and the
						// acceptor.
						if (lines.size() == 3) {
							socket.cancel();
							client.cancel();
							acceptor.cancel();
						}
					}
				};
				final StringReader reader = new StringReader(socket);
				// three reads wait in the reader's queue
				for (int i = 0; i < 3; i++)
					reader.read_string(collect);
			}
		});
		final IHandleWriteString written = new IHandleWriteString() {
			public void handle_write_string(IOError error) {
				assertTrue(error.isOK());
			}
		};
		client.connect(new InetSocketAddress("127.0.0.1", port), new IHandleConnect() {
			public void handle_connect(IOError error) {
				// the lines come a little later than the reads
				Asio.waitFromNowOnce(io, new Duration(100, Duration.Unit.MILLISECONDS), new IHandleTimeout() {
					public void handle_timeout(IOError error) {
						final StringWriter writer = new StringWriter(client);
						// The terminator changes before each write, so the reader must split on
						// CRLF, LF and CR alike; the expected lines contain none of them.
						writer.setTerminator(StringWriter.Terminator.CRLF);
						writer.write_string("first", written);
						writer.setTerminator(StringWriter.Terminator.LF);
						writer.write_string("second", written);
						writer.setTerminator(StringWriter.Terminator.CR);
						writer.write_string("third", written);
					}
				});
			}
		});
		io.run();

		assertEquals(Arrays.asList("first", "second", "third"), lines);
	}

	@Test(timeout = 10000)
	public void persistentConnectReachesAListenerThatStartsLate() throws Exception {
		final IOService io = new IOService();
		final int port = freePort();
		final Acceptor acceptor = new Acceptor(io, port);
		final List<TCPSocket> connected = new ArrayList<TCPSocket>();

		// The persistent connect starts with a 50 ms duration before any accept is queued; its
		// handler receives the connected socket and ends the test.
		PersistentConnect.connect(io, new InetSocketAddress("127.0.0.1", port), new IHandlePersistentConnect() {
			public void handle_persistent_connect(TCPSocket socket) {
				connected.add(socket);
				socket.cancel();
				acceptor.cancel();
			}
		}, new Duration(50, Duration.Unit.MILLISECONDS));
		// Accepting is queued only after 300 ms, well after the first connect attempt.
		Asio.waitFromNowOnce(io, new Duration(300, Duration.Unit.MILLISECONDS), new IHandleTimeout() {
			public void handle_timeout(IOError error) {
				acceptor.accept(new IHandleAccept() {
					public void handle_accept(TCPSocket socket, IOError error) {
						socket.cancel();
					}
				});
			}
		});
		io.run();

		// Exactly one connected socket reaches the handler.
		assertEquals(1, connected.size());
	}

	@Test
	public void recordsWrittenToAStreamAreReadBack() throws Exception {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		// Two records are written back to back into one byte array.
		StreamHelpers.writeRecordToStream(new UTCTime(1L), out);
		StreamHelpers.writeRecordToStream(new UTCTime(2L), out);

		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// Read back in write order, each call consuming one whole record.
		assertEquals(1L, ((UTCTime) StreamHelpers.readRecordFromStream(in, utcFactory)).getTime());
		assertEquals(2L, ((UTCTime) StreamHelpers.readRecordFromStream(in, utcFactory)).getTime());
	}
}

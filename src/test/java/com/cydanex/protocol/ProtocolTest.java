/*
 * Checks that device and protocol records read back the same after being encoded and then decoded.
 * It also checks that a keep-alive reader session drops a peer that sends nothing and keeps a peer
 * that sends keep-alives. The body helper passes the decoded header on through a field, so any
 * constructor that needs the header must run right after its own body call. The session test runs
 * on one IO service: the acceptor takes two connections, the talking client sends keep-alives and
 * then one late time record, and the silent client sends nothing.
 */
package com.cydanex.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cydanex.asio.Acceptor;
import com.cydanex.asio.AsioTest;
import com.cydanex.asio.IHandleAccept;
import com.cydanex.asio.IHandleConnect;
import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IOError;
import com.cydanex.asio.IOService;
import com.cydanex.asio.TCPSocket;
import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.RecordWriter;
import com.cydanex.protocol.devices.LommyCommand;
import com.cydanex.protocol.devices.LommyDisconnect;
import com.cydanex.protocol.devices.LommyGone;
import com.cydanex.protocol.devices.LommyLogon;
import com.cydanex.protocol.devices.LommyUnitStat;
import com.cydanex.protocol.devices.Message;
import com.cydanex.protocol.devices.WeatherAtPoint;
import com.cydanex.protocol.session.IHandleKeepAliveError;
import com.cydanex.protocol.session.IHandleReadRecordKeepAlive;
import com.cydanex.protocol.session.IHandleWriteKeepAlive;
import com.cydanex.protocol.session.RecordReaderKeepAlive;
import com.cydanex.protocol.session.WriterKeepAlive;
import com.cydanex.utils.Asio;
import com.cydanex.utils.Duration;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

public class ProtocolTest {

	/**
	 * Header of the record that body encoded most recently; each call overwrites it.
	 */
	private RecordInfo header;

	/** Encodes the record and leaves the buffer at its body, checking the header tells its size. */
	private ByteBuffer body(IRecord record) {
		final ByteBuffer buffer = RecordWriter.allocate_and_encode(record);
		// Reading the header moves the buffer past it, so what remains is the body, and the header
		// must state exactly that size.
		header = new RecordInfo(buffer);
		assertEquals(header.getRecordSize(), buffer.remaining());
		return buffer;
	}

	@Test
	public void devicesRecordsReadBackAsWritten() {
		ByteBuffer buffer = body(new LommyCommand(7L, "reboot"));
		// This constructor uses the header that the body call just above saved.
		final LommyCommand command = new LommyCommand(header, buffer);
		assertEquals(7L, command.getGPSID());
		assertEquals("reboot", command.getCommand());
		assertEquals(8L, new LommyDisconnect(body(new LommyDisconnect(1L, 8L))).getID());
		assertEquals(9L, new LommyGone(body(new LommyGone(1L, 9L))).getID());
		final LommyLogon logon = new LommyLogon(body(new LommyLogon(2L, 10L)));
		assertEquals(2L, logon.getAckId());
		assertEquals(10L, logon.getID());
		assertEquals(3L, new Ack(body(new Ack(3L))).getAckId());

		// Doubles are compared with a tolerance of 0, so they must come back exactly as written.
		final LommyUnitStat stat = new LommyUnitStat(body(
				new LommyUnitStat(4L, 11L, 1000L, 900L, 10.5, 59.9, 3.0, 5.5, 1.2, 8, 3700, 20, 2)));
		assertEquals(900L, stat.getPositionTimeMs());
		assertEquals(59.9, stat.getLatitude(), 0);
		assertEquals(1.2, stat.getDirection(), 0);
		assertEquals(2, stat.getProvider());

		final UUID event = UUID.randomUUID();
		final WeatherAtPoint weather = new WeatherAtPoint(0L, 10.5, 59.9, 12f, 1013f, 1.5f, 7.25f);
		// The null argument comes back below as a null race id, and the encoded weather sample
		// travels as the message blob.
		buffer = body(new Message(5L, Message.kindWeatherStation, 1000L, true, 42L, event, null, event, "gust",
				weather.toBytes()));
		final Message message = new Message(header.getRecordSize(), buffer);
		assertEquals(Message.kindWeatherStation, message.getKind());
		assertTrue(message.getSaveInDb());
		assertEquals(event, message.getEventId());
		assertNull(message.getRaceId());
		assertEquals("gust", message.getText());
		// The weather time comes from the message's sample time (1000), not from the 0 used to
		// build the weather above, so the blob alone does not carry the time.
		final WeatherAtPoint read = new WeatherAtPoint(message.getSampleTime(), message.getBlob());
		assertEquals(1000L, read.getTime());
		assertEquals(59.9, read.getLatitude(), 0);
		assertEquals(7.25f, read.getWindSpeed(), 0);

		// A null text and a null blob must come back as null, not as empty values.
		buffer = body(new Message(6L, 1, 0L, false, 0L, null, null, null, null, null));
		final Message empty = new Message(header.getRecordSize(), buffer);
		assertNull(empty.getText());
		assertNull(empty.getBlob());
	}

	@Test(timeout = 10000)
	public void keepAliveSessionDropsTheSilentPeerOnly() throws Exception {
		final IOService io = new IOService();
		final InetSocketAddress address = new InetSocketAddress("127.0.0.1", AsioTest.freePort());
		final Acceptor acceptor = new Acceptor(io, address.getPort());
		final TCPSocket talking = new TCPSocket(io);
		final TCPSocket silent = new TCPSocket(io);
		// One-slot arrays let the anonymous handlers assign the sessions and the writer, because
		// captured locals must be effectively final.
		final RecordReaderKeepAlive[] sessions = new RecordReaderKeepAlive[2];
		final WriterKeepAlive[] writer = new WriterKeepAlive[1];
		final List<String> events = new ArrayList<String>();
		final ARecordFactory utcFactory = new ARecordFactory() {
			public IRecord fromBuffer(RecordInfo header, ByteBuffer buffer) {
				return new UTCTime(buffer);
			}
		};
		final IHandleConnect connected = new IHandleConnect() {
			public void handle_connect(IOError error) {
				assertTrue(error.isOK());
			}
		};

		acceptor.accept(new IHandleAccept() {
			public void handle_accept(TCPSocket socket, IOError error) {
				// The first accepted socket is always the talking client, because the silent
				// client only connects after this handler has run once.
				final int index = sessions[0] == null ? 0 : 1;
				// The limit of 400 must let the silent peer time out before the talking peer's
				// record goes out at 800, while that peer's keep-alives every 50 keep its own
				// session open.
				sessions[index] = new RecordReaderKeepAlive(socket, utcFactory, new IHandleReadRecordKeepAlive() {
					public void handle_read_record_keep_alive(IRecord record) {
						// The talking peer's record ends the test: cancelling its session, the
						// writer, the silent socket and the acceptor leaves io.run with no more
						// work.
						events.add(index + " " + ((UTCTime) record).getTime());
						sessions[index].cancel();
						writer[0].cancel();
						silent.cancel();
						acceptor.cancel();
					}
				}, new IHandleKeepAliveError() {
					public void handle_keep_alive_error(IOError error, KeepAliveError cause) {
						// The cancellations at the end raise errors too, so only a real failure,
						// such as the silent peer's read timeout, is recorded.
						if (!error.isCancelled()) {
							events.add(index + " " + cause);
							sessions[index].cancel();
						}
					}
				}, 400);
				// the silent peer comes second
				if (index == 0) {
					acceptor.accept(this);
					silent.connect(address, connected);
				}
			}
		});
		talking.connect(address, new IHandleConnect() {
			public void handle_connect(IOError error) {
				// The writer keeps the talking session alive during the 800 wait, before the
				// single time record below is written.
				writer[0] = new WriterKeepAlive(talking, null, 50);
				Asio.waitFromNowOnce(io, new Duration(800, Duration.Unit.MILLISECONDS), new IHandleTimeout() {
					public void handle_timeout(IOError error) {
						writer[0].write(RecordWriter.allocate_and_encode(new UTCTime(77L)), new IHandleWriteKeepAlive() {
							public void handle_write_keep_alive(IOError error) {
								assertTrue(error.isOK());
							}
						});
					}
				});
			}
		});
		io.run();

		// The order shows that the silent peer (index 1) timed out before the delayed record
		// reached the talking session (index 0), and that the talking session never timed out.
		assertEquals(Arrays.asList("1 ReadTimeout", "0 77"), events);
	}
}

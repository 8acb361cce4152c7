package com.cydanex.asio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydanex.asio.record.IHandleReadRecord;
import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.RecordReader;
import com.cydanex.asio.record.RecordWriter;
import com.cydanex.protocol.ARecordFactory;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.protocol.UTCTime;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AsioTest {

	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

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
				client.write(RecordWriter.allocate_and_encode(new UTCTime(1234567L)), new IHandleWrite() {
					public void handle_write(IOError error) {
					}
				});
			}
		});
		io.run();

		assertEquals(1, received.size());
		assertEquals(1234567L, ((UTCTime) received.get(0)).getTime());
	}
}

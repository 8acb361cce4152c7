/*
 * Replacement for the legacy GPS server that GPSDataLoader_SA connects to over TCP, which this
 * machine lacks: it reads the records of a version 1.1 binary stream file, answers each request
 * (MODE, STREAMVERSION, STARTTIME, TIMEBACKMINUTES or LASTPOS, PRIORITY, ENDMODE lines) with the
 * stream header and the records the request selects, then sends a keep-alive every few seconds
 * until the client closes.
 * Usage: GPSServer <port> <stream file path or URL>
 */
package gpsserver;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class GPSServer extends Thread {

	private static final int KEEPALIVE_MS = 5000;

	/** One record: source id, file time and its 44 bytes as the stream carries them. */
	private static final class Record {
		final int id;
		final long filetime;
		final byte[] bytes;

		Record(int id, long filetime, byte[] bytes) {
			this.id = id;
			this.filetime = filetime;
			this.bytes = bytes;
		}
	}

	private final List<Record> records = new ArrayList<Record>();
	private final ServerSocket serverSocket;
	private final List<Socket> clients = new ArrayList<Socket>();

	public GPSServer(int port, URL file) throws IOException {
		try (DataInputStream in = new DataInputStream(file.openStream())) {
			if (in.readInt() != -1001 || in.readFloat() != 1.1F)
				throw new IOException("Not a version 1.1 stream: " + file);
			while (true) {
				int id;
				try {
					id = in.readInt();
				} catch (EOFException e) {
					break;
				}
				if (id == -1) {
					in.readLong();
				} else if (id >= 0) {
					ByteBuffer b = ByteBuffer.allocate(44);
					b.putInt(id);
					long sampletime = in.readLong();
					int timeDiffMs = in.readInt();
					long filetime = in.readLong();
					b.putLong(sampletime).putInt(timeDiffMs).putLong(filetime);
					for (int i = 0; i < 5; i++)
						b.putFloat(in.readFloat());
					records.add(new Record(id, filetime, b.array()));
				}
			}
		}
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		start();
	}

	public void run() {
		try {
			while (true) {
				final Socket socket = serverSocket.accept();
				synchronized (clients) {
					clients.add(socket);
				}
				new Thread() {
					public void run() {
						serve(socket);
					}
				}.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** Ends the server and its connections. */
	public void close() throws IOException {
		serverSocket.close();
		synchronized (clients) {
			for (Socket s : clients)
				s.close();
		}
	}

	private void serve(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			Map<String, String> request = new HashMap<String, String>();
			String line;
			while ((line = in.readLine()) != null && !line.equals("ENDMODE")) {
				String[] kv = line.split(":", 2);
				if (kv.length == 2)
					request.put(kv[0], kv[1].trim());
			}
			if (line == null)
				return;
			out.writeInt(-1001);
			out.writeFloat(1.1F);
			for (Record r : select(request))
				out.write(r.bytes);
			socket.setSoTimeout(KEEPALIVE_MS);
			while (true) {
				out.writeInt(-1);
				out.writeLong(System.currentTimeMillis());
				out.flush();
				try {
					if (in.read() < 0)
						return;
				} catch (SocketTimeoutException e) {
					// time for the next keep-alive
				}
			}
		} catch (Exception e) {
			// client gone or server closed
		} finally {
			try {
				socket.close();
			} catch (IOException ignore) {
			}
			synchronized (clients) {
				clients.remove(socket);
			}
		}
	}

	/** The records from STARTTIME on, of the last TIMEBACKMINUTES, or the last LASTPOS of each source. */
	private List<Record> select(Map<String, String> request) throws Exception {
		List<Record> selected = new ArrayList<Record>();
		if (request.containsKey("LASTPOS")) {
			int n = Integer.parseInt(request.get("LASTPOS"));
			Map<Integer, Integer> left = new HashMap<Integer, Integer>();
			for (int i = records.size() - 1; i >= 0; i--) {
				Record r = records.get(i);
				int l = left.containsKey(r.id) ? left.get(r.id) : n;
				if (l > 0)
					selected.add(0, r);
				left.put(r.id, l - 1);
			}
			return selected;
		}
		long from = 0;
		if (request.containsKey("STARTTIME")) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			from = format.parse(request.get("STARTTIME")).getTime();
		} else if (request.containsKey("TIMEBACKMINUTES")) {
			from = System.currentTimeMillis() - 60000L * Integer.parseInt(request.get("TIMEBACKMINUTES"));
		}
		for (Record r : records) {
			if (r.filetime >= from)
				selected.add(r);
		}
		return selected;
	}

	public static void main(String[] args) throws Exception {
		URL file = new File(args[1]).exists() ? new File(args[1]).toURI().toURL() : new URL(args[1]);
		GPSServer server = new GPSServer(Integer.parseInt(args[0]), file);
		System.out.println("GPS server on port " + args[0] + " with " + server.records.size() + " records");
	}
}

/*
 * Streams GPS records from a TCP server or a URL-backed file on its own thread and hands each
 * decoded record to an IGPSDataHandler_SA. For network sources, connect() sends a text request
 * built from mtsSendMode and lastSampleTime. runStream() then decodes binary records until a read
 * throws, closes the streams and, unless reading a file, reconnects after five seconds. When the
 * server's first int reports it is full, runUDP() takes over and receives batched datagrams while
 * a UdpRequestThread resends a request from the same socket. lastId and lastSampleTime are updated
 * by the decoding loops, and connect() reads lastSampleTime on reconnect.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.utils.TimeUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class GPSDataLoader_SA extends Thread {

    private static final Logger log = Logger.getLogger(GPSDataLoader_SA.class);

    private URL url;
    private int port;
    /**
     * Sent as the PRIORITY line of every TCP request; the four-argument network constructor and
     * the file constructors leave it at 3.
     */
    private int priority = 3;
    private int mtsSendMode = 0; // 0: send start time, >0: send timeBackMinutes, <0: send lastpos
    /**
     * When true, connect() does nothing and runStream() returns after the first read failure
     * instead of reconnecting.
     */
    private boolean fileSource = false;
    private IGPSDataHandler_SA handler;

    private Socket tcpSocket = null;
    private DatagramSocket udpSocket = null;
    /**
     * Pause between UDP requests in runUDPReq(); the default 20 gives a 20000 ms sleep.
     */
    private int udpIntervalSeconds = 20;
    /**
     * Set by runUDP() when a UDP reply starts with -5; runUDPReq() stops resending once it reads
     * true, so this flag is shared between two threads.
     */
    private boolean udpServerFull= false;
    /**
     * Set either by a file constructor from url.openStream() or by connect() from the socket;
     * runStream() reads whichever is current and closes it in its finally block.
     */
    private DataInputStream dataIn = null;
    private PrintWriter dataOut = null;

    /**
     * Starts the thread at once, so run() connects and streams in the background; lastSampleTime
     * keeps its initial value 1, so a first request in mode 0 uses that value as STARTTIME.
     */
    public GPSDataLoader_SA(URL url, int port, IGPSDataHandler_SA handler, int mtsSendMode) {
      this.url = url;
      this.port = port;
      this.handler = handler;
      this.mtsSendMode = mtsSendMode;
      log.info("Connecting to (TCP/UDP) " + this.url);
      this.start();
    }

    public GPSDataLoader_SA(URL url, int port, IGPSDataHandler_SA handler, int mtsSendMode, int priority) {
        this.url = url;
        this.port = port;
        this.handler = handler;
        this.mtsSendMode = mtsSendMode;
        this.priority = priority;
        log.info("Connecting to (TCP/UDP) " + this.url);
        this.start();
    }

    /**
     * startTime is stored as lastSampleTime, so the request starts from it.
     */
    public GPSDataLoader_SA(URL url, int port, IGPSDataHandler_SA handler, int mtsSendMode, int priority, long startTime) {
        // Field initializers, including lastSampleTime = 1, run before this body, so the
        // assignment below replaces that value before start() launches the thread.
        this.url = url;
        this.port = port;
        this.handler = handler;
        this.mtsSendMode = mtsSendMode;
        this.priority = priority;
        this.lastSampleTime = startTime;
        log.info("Connecting to (TCP/UDP) " + this.url);
        this.start();
    }

    /**
     * Reads records from a URL instead of a socket; if opening the stream throws, the error is
     * logged and no thread is started.
     */
    public GPSDataLoader_SA(URL url, IGPSDataHandler_SA handler) {
    try {
    	this.fileSource = true;
        dataIn = new DataInputStream (new BufferedInputStream(url.openStream()));
        this.handler = handler;
        log.info("Connecting to (file) " + url);
	this.start();
    }
    catch (Exception e)
    {
      log.error("Could not access file " + url + " - (GPSDataLoader:" + e.getMessage() + ")");
    }
    }

    /**
     * With thread false, runStream() runs on the calling thread and the constructor returns only
     * when the stream ends, since fileSource makes runStream() return after the first read
     * exception, including end of stream.
     */
    public GPSDataLoader_SA(URL url, IGPSDataHandler_SA handler, boolean thread) {
    try {
      this.fileSource = true;
      dataIn = new DataInputStream (new BufferedInputStream(url.openStream()));
      this.handler = handler;
      log.info("Connecting to (file) " + url);
      if (thread) {
          this.start();
      } else {
          runStream();
      }
    }
    catch (Exception e)
    {
      log.error("Could not connect to server " + url + " - (GPSDataLoader:" + e.getMessage() + ")");
    }
    }

    /**
     * Never returns false: for a network source it loops, sleeping five seconds after each
     * failure, until a socket opens and the request is written and flushed. Each attempt replaces
     * tcpSocket, dataIn and dataOut, so runStream() reads the new streams after calling it.
     */
    private boolean connect() {
      if (this.fileSource) {
          return true;
      }
      while (true)
      {
          try {
        	// lastSampleTime starts at 1 and only rises above 2 through a received 1.1 record or
        	// the start-time constructor, so a first connect in mode 30 sends TIMEBACKMINUTES:30,
        	// while a later reconnect switches permanently to STARTTIME; negative modes are kept.
        	if (lastSampleTime > 2 && mtsSendMode > 0) {
        		// on reconnect resume from the last received sample time
        		mtsSendMode = 0;
        	}
        	tcpSocket = new Socket(url.getHost(), port);
            dataIn = new DataInputStream(tcpSocket.getInputStream());
            dataOut = new PrintWriter(new BufferedOutputStream(tcpSocket.getOutputStream(),1024));
            log.info("Opening connection");

            String text = null;
            log.info("mtssendmode=" + mtsSendMode);
            if (mtsSendMode == 0) {
              //TCP: Connect with starttime
              text = "MODE:ONLINE\n"
            	+ "STREAMVERSION:1.1\n"
            	+ "STARTTIME:"+TimeUtils.formatDate(lastSampleTime)+"\n"
            	+ "PRIORITY:"+priority+"\n"
            	+ "ENDMODE\n";
            } else if (mtsSendMode < 0) {
            	// Negative modes carry the position count as their magnitude: mode -10 sends
            	// LASTPOS:10.
            	text = "MODE:ONLINE\n"
               		+ "STREAMVERSION:1.1\n"
            		+ "LASTPOS:" + (-mtsSendMode) + "\n"
            		+ "PRIORITY:"+priority+"\n"
            		+ "ENDMODE\n";
            }
            else {
              //TCP: Connect with timeBackMinutes
              text = "MODE:ONLINE\n"
            	+ "STREAMVERSION:1.1\n"
            	+ "TIMEBACKMINUTES:"+mtsSendMode+"\n"
            	+ "PRIORITY:"+priority+"\n"
            	+ "ENDMODE\n";
            }
            
            log.info("GPSDataLoader sending request:\n"+text);

            // The PrintWriter sits on a 1024-byte buffered stream, so nothing reaches the server
            // until flush().
            dataOut.write(text, 0, text.length());
            dataOut.flush();

            return true;
          } catch (Exception e) {
            log.error("(GPSDataLoader:" + e.getMessage() + ")");
          }
          System.err.println("GPSDataLoader - retrying in 5 seconds.....");
          try { Thread.sleep(5000);} catch (Exception ignore) {}
      }
    }
    
    public void setMTSSendMode(int mtsSendMode) {
    	this.mtsSendMode = mtsSendMode;
    }

    /**
     * For network sources runStream() starts only after connect() has succeeded, because connect()
     * loops until it does.
     */
    public void run() {
      if (!fileSource) connect();
      runStream();
    }

    // id of the last received sample
    private int lastId = 0;
    
    /**
     * Filetime of the newest 1.1 TCP record; connect() sends it as STARTTIME on reconnect, and
     * values of 2 or less mean no sample has arrived yet.
     */
    private long lastSampleTime = 1;
    
    /**
     * Each pass of the outer loop handles one connection: read the header int, read records until
     * a read throws, close the streams, then wait five seconds and reconnect unless reading a
     * file. The record loops have no exit except an exception, which is the normal way a pass
     * ends.
     */
    public void runStream() {

      //socket connection established
      //receive a stream with server data
      while (true) {
          int id = 0;
          int loopcounter = 0;
          int timeDiffMs = 0;
          int sample = -1;
          long sampletime = 0;
          long filetime = 0;
          float angle = 0;
          float lon = 0;
          float lat = 0;
          float height = 0;
          float incline = 0;

          float streamVersion = 0;

          SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd H:mm:ss");
          dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

          try
          {

            //firstline
            sample++;
            // The header int is either -1001 followed by a float version, an error code below -1,
            // or, in a 1.0 stream, already the id of the first record.
            int idFirst = dataIn.readInt();

            //if streamversion 1.0 no streamversion info given
            if (idFirst != -1001) streamVersion = 1;

            // -1 and non-negative values skip this switch and are handled as the start of a 1.0
            // stream.
            if (idFirst < -1) {
              switch (idFirst) {
                case -5:
                  log.error("TCP-Server is full - trying UDP (max " + -1 + " already online)");
                  // runUDP() blocks for the rest of the session; the return then runs the finally
                  // block, so the TCP socket stays open until UDP ends and no reconnect follows.
                  runUDP();
                  return;
                case -1001:
                  streamVersion = dataIn.readFloat();
                  break;
                default:
                  log.error("Unknown error connecting to server (" + lastId + ")");
                  // Unknown codes end the thread after the finally block closes the streams; no
                  // reconnect is attempted.
                  return;
              }
            }

            log.info("Streamversion: " + streamVersion);

            // Compared exactly with the float read from the stream; any value other than 1.0 or
            // 1.1 falls through to the unsupported-version log.
            if (streamVersion == 1.1F) {
              do {
                // record: <id> <sampletime> <timeDiffMs> <filetime> <lon> <lat> <angle> <incline> <height>
                //     or: -1 <time> (keep alive)
                id = dataIn.readInt();

                //nur wenn id >=0, sonst keep alive nachricht
                if (id >= 0) {
                  sampletime = dataIn.readLong();
                  timeDiffMs = dataIn.readInt();
                  filetime = dataIn.readLong();
                  lon = dataIn.readFloat();
                  lat = dataIn.readFloat();
                  angle = dataIn.readFloat();
                  incline = dataIn.readFloat();
                  height = dataIn.readFloat();

                  String timestring = TimeUtils.formatDate(filetime);

                  String sampletimestring = TimeUtils.formatDate(sampletime);

                  log.debug(id + ";" + sample + ";" + timeDiffMs + ";" + sampletimestring + ";" + timestring + ";" + lon + ";" + lat + ";" + angle + ";" + incline + ";" + height);

                  lastId = id;
                  // Saved so that a reconnect asks the server to resume from this file time.
                  lastSampleTime = filetime;

                  handler.newGPSData(id, sampletime, timeDiffMs, filetime, lon, lat, angle, incline, height);
                }
                else
                {
                  // Negative ids other than -1 carry no payload here, so the next int read is
                  // taken as the next record id.
                  if (id == -1) {
                    long timev = dataIn.readLong();
                    String time = TimeUtils.formatDate(timev);
                    log.info("Keepalive message - " + time);
                    // Keepalives reach the handler as id -1, with the server time as sample time
                    // and every other value zero.
                    handler.newGPSData(id, timev, 0, 0, 0, 0, 0, 0, 0);
                  }
                }
                sample++;
              }
              while (true);
            }
            // Version 1.0 records are shorter (id, timeDiffMs, filetime, lon, lat) and go to the
            // five-argument handler method; lastSampleTime is not updated in this branch.
            if (streamVersion == 1.0F) {
              // idFirst was this record's id, so only the remaining fields of the first record are
              // read.
              timeDiffMs = dataIn.readInt();
              filetime = dataIn.readLong();
              lon = dataIn.readFloat();
              lat = dataIn.readFloat();

              String timestring = TimeUtils.formatDate(filetime);

              log.debug(idFirst + ";" + sample + ";" + timeDiffMs + ";" + timestring + ";" + lon + ";" + lat);

              // A header of -1 still consumes a record's fields but is not delivered.
              if (idFirst >= 0) {
                lastId = idFirst;
                handler.newGPSData(lastId, timeDiffMs, filetime, lon, lat);
              }

              do {
                // record: <id> <timeDiffMs> <filetime> <lon> <lat>
                id = dataIn.readInt();
                timeDiffMs = dataIn.readInt();
                filetime = dataIn.readLong();
                lon = dataIn.readFloat();
                lat = dataIn.readFloat();

                timestring = TimeUtils.formatDate(filetime);

                log.debug(id + ";" + sample + ";" + timeDiffMs + ";" + timestring + ";" + lon + ";" + lat);

                if (id >= 0) {
                  lastId = id;
                  handler.newGPSData(id, timeDiffMs, filetime, lon, lat);
                }
                sample++;
              } while (true);
            }

            // Reached only when the version is neither 1.0 nor 1.1; the finally block then closes
            // the streams and a network source reconnects.
            log.error("Streamversion " + streamVersion +" not supported.");
          }
          catch (Exception ii)
          {
            System.err.println("Lost connection to server " + url + " - (GPSDataLoader: " + ii.getMessage() + ")");
          }
          finally
          {
            // Each close has its own try, so a failure on one stream does not skip closing the
            // others.
            try
            {
              {
                log.info("Closing dataIn (finally)");
                dataIn.close();
              }
            }
            catch (Exception ignore)
            {
            }
            try
            {
              {
                log.info("Closing dataOut (finally)");
                dataOut.close();
              }
            }
            catch (Exception ignore)
            {
            }
            try
            {
              {
                log.info("Closing sServer (finally)");
                tcpSocket.close();
              }
            }
            catch (Exception ignore)
            {
            }
          }
          // Files are read once; only network sources wait and reconnect.
          if (fileSource) return;
          System.err.println("GPSDataLoader - retrying in 5 seconds..... (1)");
          try { Thread.sleep(5000);} catch (Exception ignore) {}
          // connect() replaces dataIn, dataOut and tcpSocket before the next pass reads a header
          // again.
          connect();
        }
    }

    /**
     * Each datagram holds an int count followed by count records of 44 bytes (4+8+4+8+5*4), so the
     * 2000-byte buffer fits a count plus up to 45 records. Ends on the server-full reply or on the
     * first exception.
     */
    public void runUDP() {
      int id;
      int loopcounter;
      int timeDiffMs;
      long sampletime;
      long filetime;
      float angle;
      float lon;
      float lat;
      float height;
      float incline;

      //UDP Connection
      int udpDataSize = 2000;
      byte[] receiveData = new byte[udpDataSize];
      DatagramPacket udpSData;
      try {
        // Must be assigned before the request thread starts, because runUDPReq() reads udpSocket
        // once and sends from it, so the server's replies arrive on this socket.
        udpSocket = new DatagramSocket();
        new UdpRequestThread(this);
        // The stream wraps the same array every packet is received into, so it parses whichever
        // datagram arrived last.
        ByteArrayInputStream bas = new ByteArrayInputStream(receiveData);
        DataInputStream datas = new DataInputStream(bas);
        do {
          udpSData = new DatagramPacket(receiveData, receiveData.length);
          udpSocket.receive(udpSData);

          int count = datas.readInt();

          // -5 in place of a count means the UDP side is full as well; the flag stops the request
          // loop and the handler receives a record of -5 values.
          if (count == -5) {
            int numUDPClients = datas.readInt();
            log.warn("UDP-Server also full - try again later (" + numUDPClients + ")");
            udpServerFull = true;
            handler.newGPSData(-5, -5, 0, 0, 0);
            break;
          }

          for (loopcounter = 0; loopcounter < count; ) {
            //<id> <sampletime> <timeDiffMs> <filetime> <lon> <lat> <angle> <incline> <height>
            loopcounter++;
            id = datas.readInt();
            sampletime = datas.readLong();
            timeDiffMs = datas.readInt();
            filetime = datas.readLong();
            lon = datas.readFloat();
            lat = datas.readFloat();
            angle = datas.readFloat();
            incline = datas.readFloat();
            height = datas.readFloat();

            //nur wenn id >=0, sonst keep alive nachricht
            if (id >= 0) {
              // Negative-id records are still read to keep the stream aligned but are skipped; UDP
              // records do not update lastSampleTime.
              lastId = id;
              handler.newGPSData(id, sampletime, timeDiffMs, filetime, lon, lat, angle, incline, height);
            }

          } // for
          // With no mark set, reset() rewinds to position 0, so the next datagram is parsed from
          // its first byte.
          bas.reset();
        } // do
        while (true);

      }
      catch (Exception iii)
      {
        System.err.println("Cannot connect to server (receiving UDP-datagram)");
      }

    }

    /**
     * Builds one 8-byte request holding the current time in milliseconds, then resends that same
     * packet to the URL's host and port every udpIntervalSeconds until udpServerFull becomes true
     * or a send or sleep throws.
     */
    public void runUDPReq() {
        DataOutputStream dataOUD = null;
        try
        {

          long txTime = 0;
          ByteArrayOutputStream byteArrayo = new ByteArrayOutputStream();
          dataOUD = new DataOutputStream(byteArrayo);

          txTime = System.currentTimeMillis();

          dataOUD.writeLong(txTime);

          DatagramSocket clientSocketD = udpSocket;
          InetAddress IPAddressD = InetAddress.getByName(url.getHost());

          byte[] sendData2 = byteArrayo.toByteArray();
          DatagramPacket sendPacketD = new DatagramPacket(sendData2, byteArrayo.size(), IPAddressD, port);
          while (!udpServerFull) {
            log.debug("GPSDataLoader sending UDP");
            clientSocketD.send(sendPacketD);
            // Calls the static Thread.sleep inherited by this class, pausing the request thread.
            sleep(1000*udpIntervalSeconds);
          }
        }
        catch (Exception iii)
        {
          System.err.println("Cannot connect to server (sending UDP-request)");
        }
        finally
        {
          try
          {
            dataOUD.close();
          }
          catch (Exception ignore)
          {
          }
        }
    }

  /**
   * Starts itself on construction and only forwards to runUDPReq() on its owner, so requests are
   * sent on a separate thread while runUDP() blocks on receive.
   */
  private  final class UdpRequestThread extends Thread {
    private  GPSDataLoader_SA owner;

    UdpRequestThread(GPSDataLoader_SA o) {
      owner = o;
        start();
    }
    public  final void run() {
      owner.runUDPReq();
    }

  }

}

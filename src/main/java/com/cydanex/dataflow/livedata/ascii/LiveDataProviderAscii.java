/*
 * Replays a recorded text log as a live data provider, driven entirely by the IOService's
 * callbacks. Each line becomes a connect or disconnect event, or an encoded data record handed to
 * the listener subscribed for its descriptor. A one-shot timer then schedules the next line after
 * a hundredth of the recorded gap. Subscription and listener changes are queued as custom
 * callbacks, so they touch shared state in step with line processing. At end of file, an online
 * message is sent to each vehicle seen, and no further timer is set.
 */
package com.cydanex.dataflow.livedata.ascii;

import com.cydanex.asio.IHandleCustomCallback;
import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IOError;
import com.cydanex.asio.IOService;
import com.cydanex.asio.Timer;
import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.DataHelper;
import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.data.DataOnlineMessage;
import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.data.DataTypes;
import com.cydanex.dataflow.data.IData;
import com.cydanex.dataflow.livedata.provider.IConnectionListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.livedata.provider.ITimeOfServer;
import com.cydanex.dataflow.livedata.provider.Subscriptions;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.Asio;
import com.cydanex.utils.Duration;
import com.cydanex.utils.TimeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Simulates a live data provider by reading in a specially formatted ASCII file and blasting all the data out as
 * subscriptions are created.
 */
public class LiveDataProviderAscii implements ILiveDataProvider {

    private static final Logger logger = Logger.getLogger(LiveDataProviderAscii.class);

    private final IOService ioService;

    private final BufferedReader reader;

    private final Subscriptions subscriptions = new Subscriptions();

    private final List<IConnectionListener> connectionListeners = new LinkedList<>();

    /**
     * Vehicle UUIDs seen on data lines, used at end of file to address the stop message.
     */
    private final Set<UUID> knownUuids = new HashSet<UUID>();

    /**
     * Pending wait before the next line; null after the last unsubscribe, which makes the next
     * subscribe resume reading.
     */
    private Timer timer;

    /**
     * -1 marks that no timestamp has been read yet, so the first line waits 0.
     */
    private long lastTimestamp = -1;

    /**
     * Data lines are processed only while this is true.
     */
    private boolean connected = false;

    public LiveDataProviderAscii(IOService ioService, File file) throws FileNotFoundException {

        this.ioService = ioService;
        this.reader = new BufferedReader(new FileReader(file));

        // readCallback is already set because field initialisers run before this body, so reading
        // starts once the IOService runs the callback.
        ioService.add_custom_callback(readCallback);
    }

    // ILiveDataProvider

    @Override public String getIdentifier() {
        return "Ascii";
    }

    @Override public void getTimeOfServer(ITimeOfServer callback) {
        // Answers at once from the local UTC clock, without queuing.
        callback.gotTimeOfServer(TimeUtils.getUTCTime(), 0L);
    }

    @Override public void addConnectionListener(final IConnectionListener listener) {

        ioService.add_custom_callback(new IHandleCustomCallback() {

            @Override public void handle_custom_callback() {
                connectionListeners.add(listener);

                // A listener added after the replay has connected is told so immediately.
                if (connected)
                    listener.connected();
            }
        });
    }

    @Override public void removeConnectionListener(final IConnectionListener listener) {

        ioService.add_custom_callback(new IHandleCustomCallback() {

            @Override public void handle_custom_callback() {
                connectionListeners.remove(listener);
            }
        });
    }

    @Override public void subscribe(final TypeDescriptor descriptor, final ILiveDataListener listener) {

        ioService.add_custom_callback(new IHandleCustomCallback() {

            @Override public final void handle_custom_callback() {

                try {
                    // A duplicate subscription throws AlreadySet and is only logged, so playback
                    // is not restarted.
                    subscriptions.setListener(descriptor, listener);

                    // Playback paused by the last unsubscribe resumes here.
                    if (timer == null) {
                        processNextLine();
                    }
                } catch (Subscriptions.AlreadySet e) {
                    logger.warn(null, e);
                }
            }
        });
    }

    @Override public void unsubscribe(final TypeDescriptor descriptor) {

        ioService.add_custom_callback(new IHandleCustomCallback() {

            @Override public final void handle_custom_callback() {

                try {
                    // Clearing a descriptor that has no listener throws NotSet and is only logged.
                    subscriptions.clearListener(descriptor);

                    // With no subscribers left the pending timer is cancelled, which pauses
                    // playback until the next subscribe restarts it.
                    if (subscriptions.isEmpty() && timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                } catch (Subscriptions.NotSet e) {
                    logger.warn(null, e);
                }
            }
        });
    }

    private final IHandleCustomCallback readCallback = new IHandleCustomCallback() {

        @Override public final void handle_custom_callback() {
            processNextLine();
        }
    };

    private final IHandleTimeout timeoutHandler = new IHandleTimeout() {

        public final void handle_timeout(IOError error) {

            // A timeout with an error, such as one from a cancelled timer, reads no further line.
            if (error.isOK()) {
                processNextLine();
            }
        }
    };

    /**
     * Two hex digits make each byte, so "ff" gives 255 and then -1 after subtracting 256; an odd
     * trailing character is dropped.
     */
    private static byte[] hexToBytes(String s) {

        byte[] b = new byte[s.length() / 2];
        int i = 0;

        while ((i + 1) < s.length()) {
            int v;
            v = (Character.digit(s.charAt(i), 16) * 16) + Character.digit(s.charAt(i + 1), 16);
            if (v >= 128) {
                v -= 256;
            }
            b[i / 2] = (byte)v;
            i += 2;
        }

        return b;
    }

    /**
     * Returns null at end of file or on a read error, closing the reader in both cases.
     */
    private String readLine() {

        String line = null;

        try {
            line = reader.readLine();

            if (line == null)
                reader.close();
        } catch (IOException e) {
            logger.error(null, e);
            try {
                reader.close();
            } catch (IOException e1) {
            }
        }

        return line;
    }

    private void processNextLine() {

        String line = readLine();
        if (line == null) {
            //
            // send end of simulation message to everyone
            //
            IData message = new DataOnlineMessage(TimeUtils.getUTCTime(), 0, 0L, "LIVE STOP", null);
            byte bytes[] = DataHelper.dataToBytes(message);

            for (UUID uuid : knownUuids) {

                // Each known vehicle gets the stop message only if a listener is registered for it
                // with type 50.
                ILiveDataListener listener = subscriptions.getListener(new TypeDescriptor(uuid, 50));

                if (listener != null) {
                    listener.liveData(bytes);
                }
            }

            return;
        }

        line = line.trim();
        long waitForNext = 0;

        if (line.isEmpty()) {
            // ignore empty lines
        } else {

            // Fields must be separated by single spaces, since repeated spaces yield empty parts
            // that shift field positions.
            String parts[] = line.split(" ");

            if (parts.length >= 1) {
                long timestamp = Long.parseLong(parts[0]);
                // For timestamps 1000 then 1500, the wait is 500; a previous timestamp of 0 or
                // less counts as no previous line.
                waitForNext = lastTimestamp <= 0 ? 0 : (timestamp - lastTimestamp);
                lastTimestamp = timestamp;
            }

            // A repeated "connected" while already connected falls through to the final branch and
            // is logged as ignored.
            if (parts.length == 2 && "connected".equalsIgnoreCase(parts[1]) && !connected) {
                connected = true;
                for (IConnectionListener l : connectionListeners)
                    l.connected();
            } else if (parts.length == 2 && "disconnected".equalsIgnoreCase(parts[1]) && connected) {
                connected = false;
                for (IConnectionListener l : connectionListeners)
                    l.disconnected();
            } else if (connected && parts.length >= 6 && parts.length <= 8) {

                // timestamp, hex type, date, time, sequence or uuid, vehicle uuid, [second uuid], [hex payload]
                int type = Integer.parseInt(parts[1], 16);

                final long dataTimestamp = TimeUtils.parseDate(parts[2] + " " + parts[3]).getTime();
                final UUID veh = UUID.fromString(parts[5]);

                UUID other = null;

                // see if part six is a uuid too
                if (parts.length >= 7 && parts[6].length() == 36 && parts[6].charAt(8) == '-') {
                    other = UUID.fromString(parts[6]);
                }

                byte bytes[] = null;

                // The hex payload is the 7th field without a second UUID or the 8th with one; any
                // other combination leaves the payload null.
                if (other == null && parts.length == 7) {
                    bytes = hexToBytes(parts[6]);
                } else if (other != null && parts.length == 8) {
                    bytes = hexToBytes(parts[7]);
                }

                IData data = null;

                // Sequence-time types read the 5th field as a number, latest types read it as a
                // UUID, and any other type leaves data null.
                if (DataTypes.isSequenceTimeType(type)) {

                    long seq = Long.parseLong(parts[4]);

                    data = new DataSequenceTimeBytes(seq, dataTimestamp, bytes);
                } else if (DataTypes.isLatestType(type)) {

                    UUID uuid = UUID.fromString(parts[4]);

                    data = new DataLatestBytes(uuid, dataTimestamp, bytes);
                }

                // The vehicle is recorded even when its type is not recognised, so it still
                // receives the stop message.
                knownUuids.add(veh);

                if (data != null) {

                    bytes = DataHelper.dataToBytes(data);
                    
                    // Lines with a second UUID are routed to the descriptor that includes it.
                    ILiveDataListener listener = other != null ? subscriptions.getListener(new TypeDescriptor(veh, other, type))
                            : subscriptions.getListener(new TypeDescriptor(veh, type));

                    if (listener != null) {
                        listener.liveData(bytes);
                    }
                } else {

                    logger.warn("Ignored: " + line);
                    // Ignored lines do not delay the next line.
                    waitForNext = 0;
                }
            } else {

                logger.warn("Ignored: " + line);
                waitForNext = 0;
            }
        }

        // wait a hundredth of the recorded gap before the next line
        long fraction = waitForNext / 100;

        // Re-armed after every line, so playback continues until end of file or until unsubscribe
        // cancels it.
        timer = Asio.waitFromNowOnce(ioService, new Duration(fraction, Duration.Unit.MILLISECONDS), timeoutHandler);
    }
}

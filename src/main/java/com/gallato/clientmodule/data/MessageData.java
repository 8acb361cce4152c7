package com.gallato.clientmodule.data;

import com.cydanex.client.io.ILatestDataReceiver;
import com.cydanex.client.io.IOnlineDataReceiver;
import com.cydanex.client.io.ISequenceDataReceiver;
import com.cydanex.client.io.LatestDataController;
import com.cydanex.client.io.OnlineDataController;
import com.cydanex.client.io.SequenceDataController;
import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.data.DataLatestMessage;
import com.cydanex.dataflow.data.DataOnlineBytes;
import com.cydanex.dataflow.data.DataOnlineMessage;
import com.cydanex.dataflow.data.DataSequenceMessage;
import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.Comparators;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;

import java.util.Arrays;

/**
 * Data message sent online and stored for history/latest.
 * <p>
 * {@link #getKind()} gives the type/subtype of message.
 * <p>
 * {@link #getText()} and {@link #getBlob()} can contain further details relevant for said message types.
 * <p>
 * The ID of the device that uploaded the message is returned by {@link #getDeviceId()}.
 */
public class MessageData extends TimeObject {

    /**
     * Each data class keeps its own key registry, so keys handed out here apply only to
     * MessageData instances.
     */
    private static AttachmentKeys attKeys = new AttachmentKeys();

    /**
     * Get a new key for accessing user-defined attachments to {@link MessageData} instances.
     */
    public static AttKey newAttKey() {
        return attKeys.newKey();
    }
    
    /**
     * All fields are final and assigned once in the constructor, but the blob array is stored and
     * returned as given, so a caller that changes its contents changes this object.
     */
    private final int kind;
    private final long deviceId;
    private final String text;
    private final byte[] blob;
    
    /**
     * Constructor
     * 
     * @param timestamp see {@link TimeObject#TimeObject(long)}
     * @param kind see {@link #getKind()}
     * @param deviceId see {@link #getDeviceId()}
     */
    public MessageData(long timestamp, int kind, long deviceId, String text, byte[] blob) {
        // The timestamp belongs to TimeObject, which supplies the base equality, ordering and hash
        // code.
        super(timestamp);
        
        this.kind = kind;
        this.deviceId = deviceId;
        this.text = text;
        this.blob = blob;
    }

    /**
     * Get kind/type code for message.
     */
    public int getKind() {
        return kind;
    }

    /**
     * Get ID of device that sent message.
     */
    public long getDeviceId() {
        return deviceId;
    }
    
    /**
     * Get optionally a string for further details on message.
     */
    public String getText() {
        return text;
    }
    
    /**
     * Get optionally a binary blob (byte array) for further details on message.
     */
    public byte[] getBlob() {
        return blob;
    }
    
    /**
     * Receive objects of this type as they are posted online.
     * 
     * @return controller to manage subscription - never null.
     */
    public static TypeController subscribeOnline(final Event event, final ICallbackData<Event,MessageData> callback) {
        // The number in the descriptor selects the message stream: 50 is used for online delivery,
        // 37 for latest and 21 for sequence ranges. A changed number in one method subscribes it
        // to different data.
        return new OnlineDataController(new TypeDescriptor(event.getId(),50), new IOnlineDataReceiver() {
            @Override
            public final void onlineData(DataOnlineBytes bytes) {
                // Each delivery is decoded into a new MessageData, so the callback never shares an
                // instance with earlier deliveries.
                DataOnlineMessage dataObj = new DataOnlineMessage(bytes);

                // Online data is always reported as up to date, so the flag passed here is the
                // constant true.
                callback.gotData(
                        event, 
                        new MessageData(
                                dataObj.getTimestamp(), 
                                dataObj.getKind(), 
                                dataObj.getDeviceId(), 
                                dataObj.getText(), 
                                dataObj.getBlob()), 
                        true);
            }
        });
    }
    
    /**
     * Race specific-version of {@link #subscribeOnline(Event, ICallbackData)}
     */
    public static TypeController subscribeOnline(final Race race, final ICallbackData<Race,MessageData> callback) {
        // The race form of the descriptor carries the race ID as well as the event ID, so only
        // messages for this race arrive.
        return new OnlineDataController(new TypeDescriptor(race.getEvent().getId(),race.getId(),50), new IOnlineDataReceiver() {
            @Override
            public final void onlineData(DataOnlineBytes bytes) {
                DataOnlineMessage dataObj = new DataOnlineMessage(bytes);

                callback.gotData(
                        race, 
                        new MessageData(dataObj.getTimestamp(), 
                                dataObj.getKind(), 
                                dataObj.getDeviceId(), 
                                dataObj.getText(), 
                                dataObj.getBlob()), 
                        true);
            }
        });
    }

    /**
     * Receive all last uploaded objects of this type.
     * 
     * @return controller to manage subscription - never null.
     */
    public static TypeController subscribeLatest(final Event event, final ICallbackData<Event,MessageData> callback) {
        // For latest data the controller reports whether the history has caught up, and that flag
        // is passed through unchanged.
        return new LatestDataController(new TypeDescriptor(event.getId(),37), new ILatestDataReceiver() {
            @Override
            public final void latestData(DataLatestBytes bytes, boolean upToDate) {
                DataLatestMessage dataObj = new DataLatestMessage(bytes);

                callback.gotData(
                        event, 
                        new MessageData(
                                dataObj.getTimestamp(), 
                                dataObj.getKind(), 
                                dataObj.getDeviceId(), 
                                dataObj.getText(), 
                                dataObj.getBlob()), 
                                upToDate);
            }
        });
    }
    
    /**
     * Race specific-version of {@link #subscribeLatest(Event, ICallbackData)}
     */
    public static TypeController subscribeLatest(final Race race, final ICallbackData<Race,MessageData> callback) {
        return new LatestDataController(new TypeDescriptor(race.getEvent().getId(),race.getId(),37), new ILatestDataReceiver() {
            @Override
            public final void latestData(DataLatestBytes bytes, boolean upToDate) {
                DataLatestMessage dataObj = new DataLatestMessage(bytes);

                callback.gotData(
                        race, 
                        new MessageData(dataObj.getTimestamp(), 
                                dataObj.getKind(), 
                                dataObj.getDeviceId(), 
                                dataObj.getText(), 
                                dataObj.getBlob()), 
                                upToDate);
            }
        });
    }

    /**
     * Receive a range of objects of this type.
     * 
     * @param seqFirst The minimum sequence number requested.
     * @param seqLast The maximum sequence number requested.
     * 
     * @return controller to manage subscription - never null.
     */
    public static TypeController subscribeSequence(final Event event, final ICallbackData<Event,MessageData> callback, long seqFirst, long seqLast) {
        // The seqFirst and seqLast values go to the controller after the receiver and bound the
        // range that gets delivered.
        return new SequenceDataController(new TypeDescriptor(event.getId(),21), new ISequenceDataReceiver() {
            @Override
            public final void sequenceData(DataSequenceTimeBytes bytes, boolean upToDate) {
                // Sequence records give their time through getTime rather than getTimestamp, and
                // it is used as the message timestamp.
                DataSequenceMessage dataObj = new DataSequenceMessage(bytes);

                callback.gotData(
                        event, 
                        new MessageData(dataObj.getTime(), 
                                dataObj.getKind(), 
                                dataObj.getDeviceId(), 
                                dataObj.getText(), 
                                dataObj.getBlob()), 
                        upToDate);
            }
        },
        seqFirst,
        seqLast);
    }

    /**
     * Race specific-version of {@link #subscribeSequence(Event, ICallbackData, long, long)}
     */
    public static TypeController subscribeSequence(final Race race, final ICallbackData<Race,MessageData> callback, long seqFirst, long seqLast) {
        return new SequenceDataController(new TypeDescriptor(race.getEvent().getId(),race.getId(),21), new ISequenceDataReceiver() {
            @Override
            public final void sequenceData(DataSequenceTimeBytes bytes, boolean upToDate) {
                DataSequenceMessage dataObj = new DataSequenceMessage(bytes);

                callback.gotData(
                        race, 
                        new MessageData(dataObj.getTime(), 
                                dataObj.getKind(), 
                                dataObj.getDeviceId(), 
                                dataObj.getText(), 
                                dataObj.getBlob()), 
                        upToDate);
            }
        },
        seqFirst,
        seqLast);
    }

        
    @Override
    public String toString() {
        // A null blob prints as 0 bytes, so a null blob and an empty blob look the same in this
        // output.
        return "kind " + kind + " string '" + text + "' blob " + (blob == null ? 0 : blob.length) + " bytes" ;
    }
    
    @Override
    public boolean equals(Object o) {
        // Equality needs an equal timestamp from the superclass, then equal kind, text and blob
        // contents. The device ID is not compared, so messages from different devices can be
        // equal.
        if (super.equals(o)) {
            if (o instanceof MessageData) {
                MessageData that = (MessageData)o;
                if (this.kind == that.kind &&
                        Comparators.equalObjects(this.text, that.text) &&
                        Arrays.equals(this.blob, that.blob)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses only the timestamp, which keeps it consistent with equals, because equal
        // messages always share a timestamp.
        return super.hashCode();
    }
}

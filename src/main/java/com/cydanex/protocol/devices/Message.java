/*
 * Generic device message record: an Ack part, fixed fields, three UUIDs, a length-prefixed text
 * and a trailing blob whose length is whatever the record size leaves. toBuffer writes and the
 * ByteBuffer constructor reads in the same order, and getHeader's size must agree with both.
 * receivedTime, trackedObjectId, trackedObjectType and sequence live only in memory and are never
 * written; receivedTime is taken from the local clock by both constructors.
 */
package com.cydanex.protocol.devices;

import com.cydanex.asio.record.IRecordHeader;
import com.cydanex.protocol.Ack;
import com.cydanex.protocol.Helpers;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.utils.TimeUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.UUID;

public class Message extends Ack {
	public static final int kindWeatherStation=1000;
	private final int kind;
	private final long sampleTime;//Timestamp of the time of occurence of the event
	private final boolean saveInDb;	private final long deviceID;
	private UUID eventId;//ID of the event the message belongs to
	private UUID raceId=null; //ID of the race the message belongs to
	private UUID transformationId;//ID of the transformation the message belongs to
	private final String text;//text of the message
	private final byte[] blob;
	private final long receivedTime;//Timestamp of receiving the message
	private UUID trackedObjectId;
	private String trackedObjectType;
	/**
	 * This stays -1 until setSequence is called.
	 */
	private long sequence=-1;

	public Message(long ackId, int kind,
			long sampleTime, boolean saveInDb, long deviceID,
			UUID eventId, UUID raceId, UUID transformationId,
			String text,byte[] blob)
	{
		super(ackId);
		this.kind=kind;
		this.sampleTime=sampleTime;
		this.saveInDb=saveInDb;
		this.deviceID=deviceID;
		this.eventId=eventId;
		this.raceId=raceId;
		this.transformationId=transformationId;
		this.text=text;
		this.blob=blob;
		this.receivedTime= TimeUtils.getUTCTime();
	}

	/**
	 * recSize must be the record size from the header, because the blob length is derived from it
	 * alone.
	 */
	public Message(int recSize,ByteBuffer bb)
	{
		super(bb);
		kind=bb.getInt();
		sampleTime=bb.getLong();
		// The flag travels as a short, and any non-zero value reads as true.
		saveInDb=bb.getShort()!=0;
		deviceID=bb.getLong();
		eventId=Helpers.getUUID(bb);
		raceId=Helpers.getUUID(bb);
		transformationId=Helpers.getUUID(bb);
		int textLen=bb.getInt();
		// The length is rejected before any text is read if it is negative, if it is larger than
		// what the record leaves after its 82 fixed bytes, or if it is larger than what the buffer
		// still holds.
		if(textLen<0 || textLen>recSize-82 || textLen>bb.remaining())
			throw new BufferUnderflowException();
		text=Helpers.getString(bb, textLen);
		// For example, recSize 100 with textLen 10 leaves an 8-byte blob; a record with no blob
		// gives length 0.
		blob=Helpers.getBytes(bb, recSize-82-textLen);//TODO: find a more elegant way without magic numbers
		this.receivedTime= TimeUtils.getUTCTime();
	}

	public int getKind() {return kind;}
	public long getSampleTime() {return sampleTime;}
	public boolean getSaveInDb() {return saveInDb;}
	public long getDeviceID() {return deviceID;}
	public void setEventId(UUID eventId) {this.eventId = eventId;}
	public UUID getEventId() {return eventId;}
	public void setRaceId(UUID raceId){ this.raceId=raceId;}
	public UUID getRaceId() {return raceId;}
	public void setTransformationId(UUID transformationId) {this.transformationId = transformationId;}
	public UUID getTransformationId() {return transformationId;}
	public String getText() {return text;}
	public byte[] getBlob() {return blob;}
	public long getReceivedTime() {return receivedTime;}
	public void setSequence(long sequence) {this.sequence=sequence;}
	public long getSequence(){return sequence;}
	/**
	 * 82 is the fixed part, and kind, sampleTime, the short flag, deviceID and the text length
	 * take 26 bytes of it. Text is counted in encoded bytes, and a null text or blob adds nothing.
	 */
	public IRecordHeader getHeader() {return new RecordInfo(822083584,82+(text==null?0:text.getBytes().length)+(blob==null?0:blob.length));}
	public void toBuffer(ByteBuffer bb) {
		super.toBuffer(bb);
		bb.putInt(kind);
		bb.putLong(sampleTime);
		bb.putShort((short)(saveInDb?1:0));
		bb.putLong(deviceID);
		Helpers.putUUID(bb,eventId);
		Helpers.putUUID(bb, raceId);
		Helpers.putUUID(bb, transformationId);
		bb.putInt(text==null?0:text.getBytes().length);
		if(text!=null) bb.put(text.getBytes());
		if(blob!=null) bb.put(blob);
	}

	public UUID getTrackedObjectId() {
		return trackedObjectId;
	}

	public void setTrackedObjectId(UUID trackedObjectId) {
		this.trackedObjectId = trackedObjectId;
	}

	public String getTrackedObjectType() {
		return trackedObjectType;
	}

	public void setTrackedObjectType(String trackedObjectType) {
		this.trackedObjectType = trackedObjectType;
	}
}

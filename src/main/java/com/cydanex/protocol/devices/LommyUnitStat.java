/*
 * Status report for one unit: position, timing and device readings, written as a fixed-size record
 * after the Ack part. The buffer constructor and toBuffer walk the fields in the same order (three
 * longs, five doubles, four ints), so a field that is added or moved must change in both places
 * and in the size in getHeader. toString shows the id, times and position fields only, leaving out
 * satellites, voltage, signal and provider.
 */
package com.cydanex.protocol.devices;

import com.cydanex.protocol.Ack;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;

public class LommyUnitStat extends Ack {

	protected long id;	
	protected long receivedms;	
	protected long postimems;	
	protected double lon;	
	protected double lat;	
	protected double height;	
	protected double speed;	
	protected double dir;	
	protected int satellites;	
	protected int voltage;	
	protected int signal;	
	protected int provider;	

	/**
	 * Reads from the buffer's current position once super has consumed the Ack part; if fewer than
	 * 80 bytes remain, BufferUnderflowException is thrown.
	 */
	public LommyUnitStat(ByteBuffer bb) {
		super(bb);
		id=bb.getLong();
		receivedms=bb.getLong();
		postimems=bb.getLong();
		lon=bb.getDouble();
		lat=bb.getDouble();
		height=bb.getDouble();
		speed=bb.getDouble();
		dir=bb.getDouble();
		satellites=bb.getInt();
		voltage=bb.getInt();	
		signal=bb.getInt();	
		provider=bb.getInt();	
	}

	public LommyUnitStat(long ackId, long id, long receivedms, long postimems, double lon, double lat,
			double height, double speed, double dir, int satellites, int voltage, int signal, int provider) {
		super(ackId);
		this.id=id;	
		this.receivedms=receivedms;	
		this.postimems=postimems;	
		this.lon=lon;	
		this.lat=lat;	
		this.height=height;	
		this.speed=speed;	
		this.dir=dir;	
		this.satellites=satellites;	
		this.voltage=voltage;	
		this.signal=signal;	
		this.provider=provider;	
	}

	/**
	 * 88 is the 80 bytes of this class's own fields (3×8 + 5×8 + 4×4) plus the 8 bytes that remain
	 * for the Ack part.
	 */
	public RecordInfo getHeader() {return new RecordInfo(805306373, 88);	}
	public void toBuffer(ByteBuffer bb) {
		super.toBuffer(bb);
		bb.putLong(id);	
		bb.putLong(receivedms);	
		bb.putLong(postimems);	
		bb.putDouble(lon);	
		bb.putDouble(lat);	
		bb.putDouble(height);	
		bb.putDouble(speed);	
		bb.putDouble(dir);	
		bb.putInt(satellites);	
		bb.putInt(voltage);	
		bb.putInt(signal);	
		bb.putInt(provider);	
	}

	public long getID() {return id;}
	public long getReceivedMs() {return receivedms;}	
	public long getPositionTimeMs() {return postimems;}	
	public double getLongitude() {return lon;}	
	public double getLatitude() {	return lat;	}
	public double getHeight() {	return height;	}
	public double getSpeed() {	return speed;	}
	public double getDirection() {	return dir;	}
	public int getSatellites() {	return satellites;	}
	public int getVoltage() {return voltage;	}	
	public int getSignal() {	return signal;	}
	public int getProvider() {	return provider;	}

	public String toString() {
		return "Lommy "+id+" UNITSTAT received "+receivedms+" pos-time "+postimems+" lon "+lon+" lat "+lat+" height "+height+" speed "+speed+" dir "+dir;
	}

}

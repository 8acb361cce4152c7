/*
 * Weather sample at one point. The time is held separately, while the position and wind fields are
 * packed into a 32-byte blob by toBytes and unpacked by the blob constructor.
 */
package com.cydanex.protocol.devices;

import com.cydanex.utils.TimeUtils;

import java.nio.ByteBuffer;

public class WeatherAtPoint {
	private final long time;
	private final double latitude;
	private final double longitude;
	private final float altitude;
	private final float pressure;
	private final float windDir;
	private final float windSpeed;
	
	/**
	 * The parameters take longitude before latitude, matching the blob order.
	 */
	public WeatherAtPoint(long time,double longitude,double latitude,float altitude,float pressure,float windDir,float windSpeed)
	{
		this.time=time;
		this.longitude=longitude;
		this.latitude=latitude;
		this.altitude=altitude;
		this.pressure=pressure;
		this.windDir=windDir;
		this.windSpeed=windSpeed;
	}
	
	/**
	 * Holds only a time, and every other field is zero.
	 */
	public WeatherAtPoint(long time)
	{
		this.time=time;
		this.latitude=0.0;
		this.longitude=0.0;
		this.windSpeed=0;
		this.windDir=0;
		this.pressure=0;
		this.altitude=0;
	}
	
	/**
	 * The blob must hold at least 32 bytes in the order longitude, latitude, altitude, pressure,
	 * wind direction, wind speed, or BufferUnderflowException is thrown; the time is not part of
	 * it.
	 */
	public WeatherAtPoint(long time,byte[] blob)
	{
		this.time=time;
		ByteBuffer bb=ByteBuffer.wrap(blob);
		longitude=bb.getDouble();
		latitude=bb.getDouble();
		altitude=bb.getFloat();
		pressure=bb.getFloat();
		windDir=bb.getFloat();
		windSpeed=bb.getFloat();
	}
	
	
	public byte[] toBytes()
	{
		// Two doubles and four floats: 8*2 + 4*4 = 32 bytes.
		byte[] rv= new byte[8*2+4*4];
		ByteBuffer bb=ByteBuffer.wrap(rv);
		bb.putDouble(longitude);
		bb.putDouble(latitude);
		bb.putFloat(altitude);
		bb.putFloat(pressure);
		bb.putFloat(windDir);
		bb.putFloat(windSpeed);
		return rv;
	}
	
	public long getTime() {return time;}
	public double getLongitude() {return longitude;}
	public double getLatitude() {return latitude;}
	public float getAltitude() {return altitude;}
	public float getPressure() {return pressure;}
	public float getWindDir() {return windDir;}
	public float getWindSpeed() {return windSpeed;}
	public String toString()
	{
		// Wind direction is converted from radians to degrees for display only.
		return "time: "+TimeUtils.formatDate(time)+", lon: "+longitude+", lat: "+latitude+", alt "+altitude+", pressure: "+
			pressure+", wind dir: "+Math.toDegrees(windDir)+", wind speed: "+windSpeed;
	}
}

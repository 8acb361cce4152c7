/*
 * Packs a position into fixed-point fields and serialises it as a 16-byte record. Longitude and
 * latitude are stored as ints in units of 1e-7 degree, height as a float, and speed and direction
 * as shorts in tenths. The double constructor quantises the values, and to_buffer writes the same
 * field order that the ByteBuffer constructor reads back. The getters scale the stored values back
 * to doubles.
 */
package com.cydanex.dataflow.data;

import java.nio.ByteBuffer;

public class PositionCompressed {

    private final int lon;

    private final int lat;

    private final float height;

    private final short speed;

    private final short dir;

    public PositionCompressed(double lon, double lat, double height, double speed, double dir) {

        // Speed is clamped to 0..3276.7 so that speed times 10 still fits a short, whose maximum
        // is 32767.
        if (speed < 0.0d) {
            speed = 0.0d;
        } else if (speed > 3276.7000000000003d) {
            speed = 3276.7000000000003d;
        }

        // Java's % keeps the sign, so 370 becomes 10 (stored 100) while -90 stays -90 (stored
        // -900).
        dir = dir % 360.0d;

        // The cast truncates toward zero, so 12.34567891 is stored as 123456789.
        this.lon = (int) (lon * 10000000d);

        this.lat = (int) (lat * 10000000d);

        this.height = (float) height;

        this.speed = (short) (speed * 10.0d);
        this.dir = (short) (dir * 10.0d);
    }

    public PositionCompressed(ByteBuffer buffer) {
        lon = buffer.getInt();
        lat = buffer.getInt();
        height = buffer.getFloat();
        speed = buffer.getShort();
        dir = buffer.getShort();
    }

    public int size() {
        // 4 + 4 + 4 + 2 + 2 = 16 bytes, matching the order used by to_buffer and the buffer
        // constructor.
        return (Integer.SIZE * 2 + Float.SIZE + Short.SIZE * 2) / Byte.SIZE;
    }

    public void to_buffer(ByteBuffer buffer) {
        buffer.putInt(lon);
        buffer.putInt(lat);
        buffer.putFloat(height);
        buffer.putShort(speed);
        buffer.putShort(dir);
    }

    public double getLon() {
        return 0.0000001d * (double)lon;
    }

    public double getLat() {
        return 0.0000001d * (double)lat;
    }

    public double getSpeed() {
        return 0.1d * (double)speed;
    }

    public double getDir() {
        return 0.1d * (double)dir;
    }

    public double getHeight() {
        return (double)height;
    }

    @Override public String toString() {
        return "<" + "lon " + getLon() + " lat " + getLat() + " height " + getHeight() + " speed " + getSpeed() + " dir " + getDir() + ">";
    }

    @Override public boolean equals(Object o) {

        if (!(o instanceof PositionCompressed)) {
            return false;
        }

        PositionCompressed other = (PositionCompressed)o;

        // Comparison uses the quantised fields, so inputs that differ by less than one stored unit
        // are equal.
        if ((lon != other.lon) || (lat != other.lat) || (speed != other.speed) || (dir != other.dir)
            || (height != other.height)) {
            return false;
        }

        return true;
    }

    @Override public int hashCode() {
        // Only lon and lat are hashed, which stays consistent with equals because equal objects
        // share them.
        return 41 * lon + lat;
    }
}

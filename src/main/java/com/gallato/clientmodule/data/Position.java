/*
 * Holds one immutable position sample: a timestamp plus longitude, latitude, height, speed and
 * compass direction. Instances are built only from a PositionCompressed through the protected
 * constructor, which unpacks its fields into the private one. Equality first requires equal
 * timestamps, then compares every value field with a small tolerance.
 */
package com.gallato.clientmodule.data;

import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.utils.Comparators;
import com.cydanex.utils.MathUtils;
import com.cydanex.utils.StringUtils;

/**
 * Position, including time/geography/speed.
 * <p>
 * Direction is the value reported by devices from their onboard compass.
 */
public class Position extends TimeObject {
    /**
     * Tolerance passed to Comparators.equalsEpsilon for each of the five value fields in equals.
     */
    protected static final double epsilon = 0.000001;

    private final double longitude;
    private final double latitude;
    private final double height;
    private final double speed;
    private final double direction;
    
    private Position(long timestamp, double longitude, double latitude, double height, double speed, double direction) {
        super(timestamp);
        this.longitude = longitude;
        this.latitude = latitude;
        this.height = height;
        this.speed = speed;
        // Direction is reduced modulo 360 once here, so getDirection, equals and toString all see
        // the reduced value rather than the raw compass reading.
        this.direction = MathUtils.remainder(direction, 360.0);
    }

    /**
     * The protected constructor is the only way to build a Position; it unpacks the compressed
     * record's fields into the private constructor.
     */
    protected Position(long timestamp, PositionCompressed data) {
        this(timestamp, data.getLon(), data.getLat(), data.getHeight(), data.getSpeed(), data.getDir());
    }

    /**
     * Longitude.
     */
    public double getLongitude() {
        return longitude;
    }
    /**
     * Latitude.
     */
    public double getLatitude() {
        return latitude;
    }
    
    /**
     * Height.
     */
    public double getHeight() {
        return height;
    }
    
    /**
     * Speed.
     */
    public double getSpeed() {
        return speed;
    }
    
    /**
     * Compass direction, reduced modulo 360.
     */
    public double getDirection() {
        return direction;
    }
    

    @Override
    public boolean equals(Object o) {
        // The timestamp check in TimeObject runs first, so positions at different instants are
        // never equal, however close their values are.
        if (super.equals(o)) {
            if (o instanceof Position) {
                Position that = (Position)o;
                if (Comparators.equalsEpsilon(this.longitude, that.longitude, epsilon) &&
                        Comparators.equalsEpsilon(this.latitude, that.latitude, epsilon) &&
                        Comparators.equalsEpsilon(this.height, that.height, epsilon) &&
                        Comparators.equalsEpsilon(this.speed, that.speed, epsilon) &&
                        Comparators.equalsEpsilon(this.direction, that.direction, epsilon)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Only the timestamp is hashed, because tolerant field comparison cannot be hashed;
        // positions that are equal always share a timestamp, so they share a hash.
        return super.hashCode();
    }
    
    @Override
    public String toString() {
        return "time " + super.toString() + ", lon " + StringUtils.double8decimals(longitude) + ", lat " + StringUtils.double8decimals(latitude) + ", height " + StringUtils.double8decimals(height) + ", speed " + StringUtils.double8decimals(speed) + ", dir " + StringUtils.double8decimals(direction);
    }

}

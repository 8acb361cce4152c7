package com.cydanex.utils;

public class MathUtils {
    /**
     * Floored modulo: the result takes the sign of b, unlike the % operator. For example,
     * remainder(-30, 360) = 330.
     */
    public static double remainder(double a, double b) {
        double quotient = a / b;
        
        
        return a - b * Math.floor(quotient);
    }
    /**
     * Interpolate direction between two angles, across the 0/360 boundary
     * @param a angle in degrees
     * @param b angle in degrees 
     * @param factor_b weight of b
     * @return Interpolated angle 
     */
    public static double interpolate_direction(double a, double b, double factor_b) {
        double out;
        // The angles lie more than 180 degrees apart, so a is shifted by 360 to interpolate along
        // the shorter arc. For example, a=350, b=10, factor 0.5 gives 0.
        if (a - b > 180) {
            out = (1.0 - factor_b) * (a - 360.0) + factor_b * b;
            if (out < 0)
                out += 360.0;
        }
        else {
            if (a - b < -180.0) {
                out = (1.0 - factor_b) * (a + 360) + factor_b * b;
                if (out > 360.0)
                    out -= 360;
            }
            else
                out = (1.0 - factor_b) * a + factor_b * b;
        }
        return out;
    }
}

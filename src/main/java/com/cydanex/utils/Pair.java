/*
 * Holds two fixed values of independent types, with equality and hashing that accept null members.
 */
package com.cydanex.utils;

public class Pair<First, Second> {
    private final First first;
    private final Second second;

    public Pair(First first, Second second) {
        this.first = first;
        this.second = second;
    }
    
    static public <T1, T2> Pair<T1, T2> make(T1 first, T2 second) {
        return new Pair<T1, T2>(first, second);
    }
    
    public First first() {
        return first;
    }

    public Second second() {
        return second;
    }
    
    @Override
    public String toString() {
        return "(" + first + "," + second + ")";
    }

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject != null && otherObject instanceof Pair<?, ?>) {
            Pair<?, ?> otherPair = (Pair<?, ?>) otherObject;
            // Each member matches if both are the same reference, including both null, or if the
            // non-null member equals the other. This agrees with hashCode, which counts null as 0.
            if ((first == otherPair.first || first != null && first.equals(otherPair.first)) &&
                (second == otherPair.second || second != null && second.equals(otherPair.second)))
                return true;    
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (first == null ? 0 : first.hashCode()) * 47 + (second == null ? 0 : second.hashCode());
    }
}

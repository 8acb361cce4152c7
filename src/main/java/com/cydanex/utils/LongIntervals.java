/*
 * Represents a set of long values as sorted, disjoint, non-adjacent closed intervals, stored as
 * consecutive bound pairs, and builds new sets by union, intersection and subtraction. Each
 * operation walks both bound arrays in one merge pass. It writes into a fresh array sized for both
 * bound counts together and wraps that array with the number of slots actually used. No method
 * changes an instance after construction, so the operations can return an operand or the shared
 * empty set unchanged.
 */
package com.cydanex.utils;

public class LongIntervals {
    /*
     * boundCount larger than 0 means we have an interval.
     * bounds[0..1] is interval with each bound included
     * bounds[2..3] is interval with each bound included: bounds[1] + 1 is smaller than bounds[2]
     * etc.
     * 
     * boundCount must be even
     * bounds array may be bigger than its current boundCount.
     */
    public static final LongIntervals empty = new LongIntervals(null, 0);
    public static final LongIntervals all = new LongIntervals(LongInterval.minusInfinity, LongInterval.plusInfinity);
    
    private final long[] bounds;
    private final int boundCount;
    
    private LongIntervals(long[] bounds, int boundCount) {
        this.bounds = bounds;
        this.boundCount = boundCount;
    }
   
    public LongIntervals(long start, long end) {
        // A reversed range such as (5,3) gives an empty set with a null array, not an error.
        this(start <= end ? new long[] {start, end} : null,
            start <= end ? 2 : 0);
    }

    public LongIntervals(LongInterval interval) {
        this(interval.getFirst(), interval.getLast());
    }
    
    public boolean isEmpty() {
        if (boundCount == 0)
            return true;
        return false;
    }
    
    public long[] asArray() {
        if (boundCount == 0)
            return null;
        return bounds.clone();
    }
    
    public int count() {
        return boundCount / 2;
    }
    
    /**
     * Starts sit at even indexes and ends at odd ones. Breaking on a start leaves i even, meaning
     * a falls in a gap; breaking on an end leaves i odd. For bounds {1,3,7,9}, a=8 returns (7,9)
     * with i=3, while a=5 breaks at i=2 and gives null.
     */
    public LongInterval enclosing(long a) {
        int i;
        for (i = 0; i != boundCount; i++)
            if (a < bounds[i])
                break;
            else if (a <= bounds[++i])
                break;
        
        if (i % 2 == 0)
            return null;
        
        return new LongInterval(bounds[i-1], bounds[i]);
    }

    public boolean contains(long a) {
        if (enclosing(a) != null)
            return true;
        return false;
    }

    
    public LongInterval peekHead() {
        if (isEmpty())
            return null;

        return new LongInterval(bounds[0], bounds[1]);
    }
    
    public LongInterval peekTail() {
        if (isEmpty())
            return null;

        return new LongInterval(bounds[boundCount - 2], bounds[boundCount - 1]);
    }    
    
    public static LongIntervals union(LongIntervals is1, LongIntervals is2) {
        if (is2.boundCount == 0)
            return is1;
        if (is1.boundCount == 0)
            return is2;
        
        long[] bounds = null;
        long[] rb = is2.bounds;
        long[] eb = is1.bounds;
        long s, e;
        
        int ei = 0;
        int ri = 0;
        int bi = 0;
        // s greater than e means no pending merged interval exists yet.
        s = 0; e = -1;
        bounds = new long[is1.boundCount + is2.boundCount];
        for (;;) {
            // Stopping once the pending end is Long.MAX_VALUE keeps e + 1 below from overflowing.
            if (!((ei < is1.boundCount || ri < is2.boundCount) && e != LongInterval.plusInfinity))
                    break;
                long si, ui;
                // Takes whichever remaining pair starts lower, so pairs from both sets are
                // consumed in start order.
                if (ri == is2.boundCount || (ei < is1.boundCount && eb[ei] < rb[ri])) {
                    si = eb[ei];
                    ui = eb[ei+1];
                    ei += 2;
                }
                else {
                    si = rb[ri];
                    ui = rb[ri+1];
                    ri += 2;
                }
                
                if (s > e) {
                    s = si;
                    e = ui;
                    continue;
                }
                // A start more than one past the pending end leaves a gap, so the pending interval
                // is final. Adjacent pairs such as (1,3) and (4,6) merge into (1,6).
                if (si > e + 1)
                {
                    bounds[bi] = s; bounds[bi+1] = e; bi += 2;
                    s = si;
                    e = ui;
                    continue;
                }
                
                if (ui < e + 1)
                    continue;

                e = ui;
        }
        
        bounds[bi] = s; bounds[bi+1] = e; bi += 2;
        return new LongIntervals(bounds, bi);
    }

    public static LongIntervals intersection(LongIntervals is1, LongIntervals is2) {
        long uIs; // start and end of the interval that ends first
        long uIe;
        long oIs; // start of the current interval of the other set
        
        if (is1.boundCount == 0 || is2.boundCount == 0)
            return empty;
        
        long[] bounds = new long[is1.boundCount + is2.boundCount];
        int bi = 0;
        int i1 = 0, i2 = 0; // indexes in is1 and is2

        while (i1 < is1.boundCount && i2 < is2.boundCount) {
            // The interval that ends first is consumed. The other stays current because it may
            // also overlap the next interval from the consumed side.
            if (is1.bounds[i1 + 1] <= is2.bounds[i2 + 1]) {
                uIs = is1.bounds[i1];
                uIe = is1.bounds[i1 + 1];
                oIs = is2.bounds[i2];
                i1 += 2;
            }
            else {
                uIs = is2.bounds[i2];
                uIe = is2.bounds[i2 + 1];
                oIs = is1.bounds[i1];
                i2 += 2;
            }

            // The overlap runs from the later start to uIe. For (1,5) against (3,9), (1,5) ends
            // first and the result is (3,5).
            if (oIs <= uIs) {
                bounds[bi] = uIs;
                bounds[bi + 1] = uIe;
                bi += 2;
            }
            else
            {
                if (oIs <= uIe) {
                    bounds[bi] = oIs;
                    bounds[bi + 1] = uIe;
                    bi += 2;
                }
            }
        }
        
        return new LongIntervals(bounds, bi);
    }
    
    public static LongIntervals subtract(LongIntervals origin, LongIntervals exclusions)
    {
        long[] bounds;
        int bi;

        if (origin.boundCount == 0) {
            return empty;
        }
        if (exclusions.boundCount == 0)
            return origin;

        bounds = new long[origin.boundCount + exclusions.boundCount];
        bi = 0;
        // beginMark and endMark hold the piece of the current origin interval that no exclusion
        // has cut yet.
        long beginMark = 0, endMark = 0;
        int oi = 0, ei = 0;
        beginMark = origin.bounds[0];
        endMark   = origin.bounds[1];
        oi += 2;
        for ( ; ; ) {
            if (ei == exclusions.boundCount) {
                bounds[bi] = beginMark; bounds[bi + 1] = endMark; bi += 2;
                while (oi < origin.boundCount) {
                    bounds[bi] = origin.bounds[oi];
                    bounds[bi + 1] = origin.bounds[oi + 1];
                    bi += 2;
                    oi += 2;
                }
                break;
            }
            long ee = exclusions.bounds[ei+1];
            // An exclusion ending before the piece cannot touch it or any later origin interval,
            // so it is skipped for good.
            if (ee < beginMark) {
                ei += 2;
                continue;
            }
            long es = exclusions.bounds[ei];
            // An exclusion ending inside the piece cuts it: any part before es is emitted and the
            // piece restarts after ee. For origin (0,10) minus (3,4), this emits (0,2), and (5,10)
            // remains.
            if (ee < endMark) {
                if (es > beginMark) {
                    bounds[bi] = beginMark; bounds[bi+1] = es - 1; bi += 2;
                }
                beginMark = ee + 1;
                continue;
            }
            // Here the exclusion reaches at least endMark, so only a head before es survives. The
            // exclusion is kept because it may also cover the next origin interval.
            if (es > beginMark) {
                if (es <= endMark)
                    endMark = es - 1;
                bounds[bi] = beginMark; bounds[bi+1] = endMark; bi += 2;
            }

            if (oi == origin.boundCount)
                break;
            
            beginMark = origin.bounds[oi]; endMark = origin.bounds[oi+1]; oi += 2;
        }
        return new LongIntervals(bounds, bi);
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof LongIntervals))
            return false;
        LongIntervals i = (LongIntervals) o;
        
        // Only used slots are compared, so sets whose backing arrays differ in size can still be
        // equal.
        if (boundCount != i.boundCount)
            return false;
        for (int ib = 0; ib < boundCount; ib++)
            if (bounds[ib] != i.bounds[ib])
                return false;
        return true;
    }
    
    @Override
    public int hashCode() {
        int h;
        if (boundCount == 0)
            return 0;
        h = 1;
        for (int ib = 0; ib < boundCount; ib++)
            h = h * 31 + (int) (bounds[ib] ^ (bounds[ib] >>> 32));
        return h;
    }
    
    
    @Override
    public String toString() {
        if (boundCount == 0)
            return "()";
        
        String out = new String();
        
        for (int ib = 0; ib + 1 < boundCount; ib+=2) {
            if (!out.isEmpty())
                out += " ";
            out += LongInterval.format(bounds[ib], bounds[ib + 1]);
        }
        return out;
    }
}

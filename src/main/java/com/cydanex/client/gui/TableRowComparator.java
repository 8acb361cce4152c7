/*
 * Orders result items by a priority list of sortable columns, and the first column that reports a
 * non-zero comparison decides, so later columns only break ties. toggleOrToFront reorders that
 * list when a column is selected. The static helpers give column implementations a NaN-aware
 * double comparison and a long comparison in either direction.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class TableRowComparator implements Comparator<IResultItem> {
    
    /**
     * Index 0 is the primary sort key, and the order changes only through toggleOrToFront.
     */
    private final List<IColumnData> sortColumns = new Vector<IColumnData>();

    public TableRowComparator(Collection<IColumnData> columns) {
        for (IColumnData c : columns) {
            if (c.canSort()) {
                sortColumns.add(c);
            }
        }
    }

    /**
     * Returns false and changes nothing if no column was sortable at construction or t cannot
     * sort. Otherwise it moves t to the front, or flips its direction if t is already first. A
     * sortable column that is not in the list gets inserted at the front.
     */
    public boolean toggleOrToFront(IColumnData t) {
        if (!sortColumns.isEmpty() && t.canSort()) {
            if (sortColumns.get(0) != t) {
                sortColumns.remove(t);
                sortColumns.add(0, t);                
            } else {
                t.toggleSortDirection();
            }
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Throws if the constructor was given no sortable column.
     */
    public IColumnData getFirstSortType() {
        return sortColumns.get(0);
    }
    
    public int compare(IResultItem t1, IResultItem t2) {
        for (IColumnData c : sortColumns) {
            int c0 = c.compare(t1, t2);
            if (c0 != 0) {
                return c0;
            }
        }
        return 0;
    }
    
    public static int compareDoublesAscending(double v1, double v2) {
        // NaN becomes positive infinity, so it sorts after every number and equals another NaN.
        if (Double.isNaN(v1)) {
            v1 = Double.POSITIVE_INFINITY;
        }
        if (Double.isNaN(v2)) {
            v2 = Double.POSITIVE_INFINITY;
        }
        if (v1 > v2) {
            return 1;
        } else if (v1 < v2) {
            return -1;
        } else {
            return 0;
        }
    }
    
    public static int compareDoublesDescending(double v1, double v2) {
        // NaN becomes negative infinity, which in descending order also places it last: (NaN, 3)
        // returns 1.
        if (Double.isNaN(v1)) {
            v1 = Double.NEGATIVE_INFINITY;
        }
        if (Double.isNaN(v2)) {
            v2 = Double.NEGATIVE_INFINITY;
        }
        if (v1 > v2) {
            return -1;
        } else if (v1 < v2) {
            return 1;
        } else {
            return 0;
        }
    }
    
    public static int compareDoubles(double v1, double v2, boolean ascending) {
        if (ascending) {
            return compareDoublesAscending(v1, v2);
        } else {
            return compareDoublesDescending(v1, v2);
        }
    }
    
    public static int compareLongs(long i1, long i2, boolean ascending) {
        if (ascending) {
            if (i1 > i2) {
                return 1;
            } else if (i1 < i2) {
                return -1;
            } else {
                return 0;
            }
        } else {
            if (i1 > i2) {
                return -1;
            } else if (i1 < i2) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}

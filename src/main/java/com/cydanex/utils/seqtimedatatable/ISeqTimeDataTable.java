/*
 * Contract for a table of DataItems keyed by sequence and searchable by time: insert,
 * sequence-range lookup capped at max results, first and last items, the nearest items around a
 * time, and clear.
 */
package com.cydanex.utils.seqtimedatatable;

import java.util.List;

public interface ISeqTimeDataTable {
    void insert(DataItem item) throws SeqTimeDataTableException;
    List<DataItem> find(int lowerSequence, int higherSequence, int max) throws SeqTimeDataTableException;
    DataItem findFirst() throws SeqTimeDataTableException;
    DataItem findLast() throws SeqTimeDataTableException;
    DataItem findFirstNotBefore(long time) throws SeqTimeDataTableException;
    DataItem findLastNotAfter(long time) throws SeqTimeDataTableException;
    void clear() throws SeqTimeDataTableException;
}

/*
 * Operations shared by the leaf and inner nodes of the in-memory tree; insert returns the links of
 * both halves when the node split, or null when it did not.
 */
package com.cydanex.utils.seqtimedatatable.btreemem;

import com.cydanex.utils.Pair;
import com.cydanex.utils.seqtimedatatable.DataItem;

import java.util.List;

public interface Node {
    Pair<LinkItem, LinkItem> insert(DataItem item);
    List<DataItem> find(int lowerSequence, int upperSequence, int max);
    DataItem findFirst();
    DataItem findLast();
    DataItem findFirstNotBefore(long time);
    DataItem findLastNotAfter(long time);
    String toStringIndent(String indent);
}

/*
 * Checked exception that every ISeqTimeDataTable operation declares, with or without a message.
 */
package com.cydanex.utils.seqtimedatatable;

public class SeqTimeDataTableException extends Exception {
    public SeqTimeDataTableException(String errorMessage) {
        super(errorMessage);
    }

    public SeqTimeDataTableException() {
        super();
    }
}

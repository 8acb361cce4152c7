/*
 * Callback that receives a timing mode and a time value.
 */
package com.cydanex.client.gui;

public interface TimeUpdateListener {
    public void timeChanged(int timemode, long timevalms);
}

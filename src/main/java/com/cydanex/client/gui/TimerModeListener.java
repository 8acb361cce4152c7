/*
 * Callback for timer mode changes that also accepts a description string.
 */
package com.cydanex.client.gui;

public interface TimerModeListener {
    public void timerModeChange(int mode);
    public void setListenerFunction(String desc);
}

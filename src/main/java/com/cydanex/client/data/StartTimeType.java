package com.cydanex.client.data;

public enum StartTimeType
{
    /** uses the competitor's own start time **/
    Individual,
    /** uses the race start time from the timer **/
    Race,
    /** uses the pass time at the first mark **/
    FirstMark
}

package com.cydanex.client.map;

/** Interface representing a tail (ie. trail) of marker mappings. 
 *
 */
public interface ITail {

    /** Draw the tail.
     */
    public void drawTail();
    
}

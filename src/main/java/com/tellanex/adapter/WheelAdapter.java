/*
 * Contract for an indexed source of string items, with their count and a maximum length value.
 */
package com.tellanex.adapter;

public interface WheelAdapter {
    public int getItemsCount();
    
    public String getItem(int index);

    public int getMaximumLength();
    
}

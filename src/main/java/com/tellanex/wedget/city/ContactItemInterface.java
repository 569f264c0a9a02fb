/*
 * Contract for list items: a key used for index ordering and a display string.
 */
package com.tellanex.wedget.city;

public interface ContactItemInterface {

    public String getItemForIndex();

    public String getDisplayInfo();

}

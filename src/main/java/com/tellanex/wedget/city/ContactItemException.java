/*
 * Checked exception with an optional message; both constructors just delegate to Exception.
 */
package com.tellanex.wedget.city;

public class ContactItemException extends Exception {

    public ContactItemException() {
        super();
    }

    public ContactItemException(String string) {
        super(string);
    }

}

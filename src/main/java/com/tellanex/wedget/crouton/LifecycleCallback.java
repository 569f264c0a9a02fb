/*
 * Callback pair notified when something is displayed and later removed.
 */
package com.tellanex.wedget.crouton;

public interface LifecycleCallback {
    public void onDisplayed();

    public void onRemoved();
}

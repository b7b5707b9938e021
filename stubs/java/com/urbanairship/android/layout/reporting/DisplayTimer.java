package com.urbanairship.android.layout.reporting;

/**
 * Stand-in for Airship's DisplayTimer (the time a layout has been shown); the app only hands it on.
 */
public class DisplayTimer {
}

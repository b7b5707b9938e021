package com.google.android.gms.vision.barcode;

/**
 * Stand-in for Google Play services' detected barcode (not served here): its value as read.
 */
public class Barcode {
    public String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}

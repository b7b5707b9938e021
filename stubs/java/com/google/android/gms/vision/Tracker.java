package com.google.android.gms.vision;

/**
 * Stand-in for Google Play services' vision tracker (not served here): follows one detected item
 * from its first frame to its last.
 */
public class Tracker<T> {
    public void onNewItem(int id, T item) {
    }

    public void onUpdate(T item) {
    }

    public void onMissing() {
    }

    public void onDone() {
    }
}

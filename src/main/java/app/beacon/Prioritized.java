/*
 * Parcelable, comparable type exposing an integer priority for footfall records.
 */
package app.beacon;

import android.os.Parcelable;

public interface Prioritized extends Comparable<Prioritized>, Parcelable {

    int getPriority();
}

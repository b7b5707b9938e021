/*
 * Section indexer that also lets callers register and unregister listeners of type T.
 */
package app.indexer;

import android.widget.SectionIndexer;

public interface SectionIndexListener<T> extends SectionIndexer {
    public void register(T listener);
    public void unregister(T listener);
}

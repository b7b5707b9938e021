/*
 * Abstract base whose applyOptions does nothing, so subclasses override only what they need.
 */
package app.config2;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class ConfigModuleAdapter {
    public void applyOptions(Context context, Glide glide, Registry registry) {
    }
}

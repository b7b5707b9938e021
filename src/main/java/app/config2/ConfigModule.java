/*
 * Deprecated interface with Glide's two setup hooks: adjusting GlideBuilder options and
 * registering components on the Registry.
 */
package app.config2;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

@Deprecated
public interface ConfigModule {
    public abstract void applyOptions(Context context, GlideBuilder builder);

    public abstract void registerComponents(Context context, Glide glide, Registry registry);
}

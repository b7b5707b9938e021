package androidx.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the Android SDK's RecentlyNonNull marker (in android.jar, not in Robolectric's android-all). */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNonNull {
}

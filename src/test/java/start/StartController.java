package start;

import android.content.ContentProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selbero.azimov.Controller;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import app.api.ApiEndpoint;
import app.res2.ClassNameHelper;
import backend.Backend;
import keystore.AndroidKeyStoreStandIn;
import org.robolectric.Shadows;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's Application as the start runs it: before Controller.onCreate starts the program its
 * own way, it starts the backend stand-in (once) and puts the stand-in's addresses into the
 * settings cache (CachePrefs, "settings_kv_" + key), as the app would hold them after downloading
 * the stand-in's schedule database (its settings_kv rows, {base} being the stand-in's address);
 * and it points this install at the stand-in (GlobalPreferences' CONFIG_api_base_url, which the app
 * reads until the selected event's settings give the address).
 */
public class StartController extends Controller {

    public static Backend backend;

    @Override
    public void onCreate() {
        try {
            if (backend == null) {
                backend = Backend.start();
            }
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in", e);
        }
        cacheSettings(this);
        AndroidKeyStoreStandIn.install();
        ShadowStatFs.registerStats("/", 100000, 100000, 100000); // a device's free space; Robolectric's is none
        FeatureInfo glEs = new FeatureInfo(); // a device's GPU: its feature list's unnamed entry reports OpenGL ES 2.0; Robolectric's lists none
        glEs.reqGlEsVersion = 0x20000;
        Shadows.shadowOf(getPackageManager()).addSystemAvailableFeature(glEs);
        Shadows.shadowOf(this).grantPermissions(android.Manifest.permission.INTERNET); // a device grants the manifest's install-time permissions; Robolectric grants none
        Shadows.shadowOf(this).declareActionUnbindable("android.support.customtabs.action.CustomTabsService"); // no browser with custom tabs to bind, as a device without Chrome
        Shadows.shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false); // a device's unbindService calls no onServiceDisconnected (a service's crash does); Robolectric's does, naming no component
        try { // a device's process start creates the manifest's providers (Airship's, which takes off) before onCreate; Robolectric's doesn't
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("the manifest's providers", e);
        }
        setTheme(getApplicationInfo().theme); // a device's application context has the manifest's theme; Robolectric's has none
        super.onCreate();
        cacheSettings(this); // Controller's app info store cleared the cache as it read the app info
    }

    /** Puts the stand-in's settings into the settings cache; again after an event's database
     * opens, which clears that cache, until the app reads them from the database it opened. */
    public static void cacheSettings(Context context) {
        try {
            SharedPreferences.Editor cache = context.getSharedPreferences("prefsCache", MODE_PRIVATE).edit();
            for (JsonElement row : settings().getAsJsonArray("settings_kv")) {
                JsonObject kv = row.getAsJsonObject();
                String value = kv.get("value").getAsString().replace("{base}", backend.url());
                if ("1".equals(value)) { // a flag: the app caches a setting that it reads as a boolean as one
                    cache.putBoolean(ClassNameHelper.cacheKey(kv.get("key").getAsString()), true);
                } else {
                    cache.putString(ClassNameHelper.cacheKey(kv.get("key").getAsString()), value);
                }
            }
            cache.commit();
            context.getSharedPreferences("prefsGlobal", MODE_PRIVATE).edit()
                    .putString(ApiEndpoint.BASE_URL_KEY, backend.url()).commit();
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in", e);
        }
    }

    private static JsonObject settings() throws IOException {
        Path file = Paths.get("stubs/backend/data/schedule.json");
        if (!Files.exists(file)) {
            file = Paths.get("../stubs/backend/data/schedule.json");
        }
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }
}

/*
 * Reads live-session timing values, given in seconds, from the session-live JSON config and
 * returns them in milliseconds.
 */
package app.util;

import app.config.AppConfig;
import org.json.JSONObject;

public class LiveSessionConfig {
    public static long getStreamUpdateFrequencyMillis() {
        final long liveUpdateSeconds = getConfig().optLong("stream_update_frequency", 60L);
        final long streamUpdateMilliSeconds = liveUpdateSeconds * 1000L;
        // Floor of 2000 ms: a configured 1 gives 1000 ms and is raised to 2000, while the default
        // 60 gives 60000.
        if (streamUpdateMilliSeconds < 2000L) {
            return 2000L;
        } else {
            return streamUpdateMilliSeconds;
        }
    }

    public static long getSessionLiveStartMillis() {
        // A missing key defaults to Integer.MAX_VALUE seconds, about 2.1e12 ms, which a long holds
        // without overflow.
        final long liveUpdateSeconds = getConfig().optLong("session_live_start", Integer.MAX_VALUE);
        return liveUpdateSeconds * 1000L;
    }

    public static long getSessionLiveCloseMillis() {
        final long liveUpdateSeconds = getConfig().optLong("session_live_close", Integer.MAX_VALUE);
        return liveUpdateSeconds * 1000L;
    }

    private static JSONObject getConfig() {
        return AppConfig.getSessionLive();
    }
}

package start;

import com.segment.analytics.ConnectionFactory;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host's network as the app's Segment client reaches it: Segment's hosts (its project settings
 * and its import API) are the backend stand-in's /segment, which answers for the event's Segment
 * source; nothing goes out to Segment. Named in robolectric.properties, so it holds everywhere.
 */
@Implements(ConnectionFactory.class)
public class SegmentHosts {

    @RealObject
    private ConnectionFactory real;

    @Implementation
    protected HttpURLConnection openConnection(String url) throws IOException {
        return reflector(Opener.class, real).openConnection(url.replaceFirst("^https://[^/]+/", StartController.backend.url() + "/segment/"));
    }

    @ForType(ConnectionFactory.class)
    interface Opener {
        @Direct
        HttpURLConnection openConnection(String url) throws IOException;
    }
}

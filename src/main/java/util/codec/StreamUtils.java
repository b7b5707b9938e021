/*
 * Reads a whole stream as UTF-8 text, optionally through gzip decompression, and closes the stream
 * when done.
 */
package util.codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPInputStream;

public abstract class StreamUtils {
    public static String readString(InputStream stream) throws IOException {
        Assertions.checkNotNull(stream, "Cannot get String from a null object");
        // Text is gathered in chunks of up to 65536 chars.
        final char[] buffer = new char[0x10000];
        final StringBuilder out = new StringBuilder();
        // Try-with-resources closes the reader and, with it, the caller's stream even if reading
        // fails.
        try (Reader in = new InputStreamReader(stream, "UTF-8")) {
            int read;
            do {
                read = in.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.append(buffer, 0, read);
                }
            } while (read >= 0);
        }
        return out.toString();
    }

    public static String readGzipString(InputStream stream) throws IOException {
        Assertions.checkNotNull(stream, "Cannot get String from a null object");
        // A null stream is rejected before the gzip wrapper is built.
        return readString(new GZIPInputStream(stream));
    }
}

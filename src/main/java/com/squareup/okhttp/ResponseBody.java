package com.squareup.okhttp;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import okio.BufferedSource;

/**
 * A stream from the origin server to the client application.
 */
public abstract class ResponseBody implements Closeable {
	/**
	 * Returns a stream that reads the response body.
	 *
	 * @return The input stream of the body source
	 * @throws IOException if the body could not be opened for reading
	 */
	public final InputStream byteStream() throws IOException {
		// Each call asks the subclass for its source again, so the stream shares whatever
		// buffering that source already holds.
		return source().inputStream();
	}

	/**
	 * Returns the source of the response body.
	 *
	 * @return The buffered source for the response
	 * @throws IOException if the body could not be opened for reading
	 */
	public abstract BufferedSource source() throws IOException;

	/**
	 * Returns the response length.
	 *
	 * @return The content length
	 * @throws IOException if the length could not be determined
	 */
	public abstract long contentLength() throws IOException;

	/** Closes the source of the response body. */
	@Override public void close() throws IOException {
		// Closing goes through source(), so a subclass that opens the source lazily may open it
		// only to close it.
		source().close();
	}
}

/*
 * Downloads a URL into a local file through the HttpRequest hooks it overrides. The response
 * headers are serialized as a HashMap into a side file named after the target plus ".header". On a
 * later run they supply If-Modified-Since and If-None-Match. They can also start a resume:
 * runRequest compares the stored ETag with one from a HEAD request and, if they match, sets a
 * Range header that prepareRequest sends instead of the cache headers. onResponse streams the body
 * into the file, through a gzip decoder when needed. It appends on a 206 reply whose ETag matches
 * the stored one, and reports byte progress for each chunk.
 */
package app.sync;

import android.text.TextUtils;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

import app.ui.details.BooleanCallback;
import app.ui.details.RangeCallback;

import app.util.AppLog;
import app.util.AppUtil;
import app.util.ValueUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

@Deprecated
public class FileDownloader extends HttpRequest {
	private static final String HEADERS_SUFFIX = ".header";
	private static final boolean DEFAULT_SEND_CACHE_HEADERS = true;
	private final File file;
	private final String downloadUrl;
	/**
	 * Gets the bytes written so far and the total length after each chunk. progressListener gets
	 * only the final result in onComplete.
	 */
	private final RangeCallback progressCallback;
	private BooleanCallback progressListener;
	private final boolean sendCacheHeaders;
	private boolean useAuth;
	private String authToken;
	private String expectedContentType;
	/**
	 * Set only by runRequest when a partial file can be resumed. While it is set, prepareRequest
	 * sends it and skips the cache headers.
	 */
	private String rangeHeader;

	public FileDownloader(File file, String downloadUrl, RangeCallback progressCallback) {
		this.file = file;
		this.downloadUrl = downloadUrl;
		this.progressCallback = progressCallback;
		this.useAuth = false;
		this.sendCacheHeaders = DEFAULT_SEND_CACHE_HEADERS;
	}

	public FileDownloader(File file, String downloadUrl, RangeCallback progressCallback, boolean useAuth, String expectedContentType) {
		this(file, downloadUrl, progressCallback);
		this.useAuth = useAuth;
		this.expectedContentType = expectedContentType;
	}

	@SuppressWarnings("unchecked")
	private Map<String, List<String>> loadHeadersFromFile() {
		Map headers = new HashMap();
		File headersFile = new File(file.getAbsolutePath() + HEADERS_SUFFIX);
		if (headersFile.exists()) {
			try (FileInputStream fis = new FileInputStream(headersFile.getAbsolutePath())) {
				try (ObjectInputStream ois = new ObjectInputStream(fis)) {
					Object object = ois.readObject();
					if (object instanceof HashMap) {
						headers = (HashMap) object;
					}
				}
			} catch (IOException | ClassNotFoundException ex) {
				AppLog.verbose("FileDownloader", "loadHeadersFromFile: " + ex.getMessage());
			}
		}
		if (AppUtil.hasEntries(headers)) {
			return new HashMap(headers);
		}
		return null;
	}

	/**
	 * Overwrites the side file with a HashMap copy of the given headers. Open, write and close
	 * errors are each logged and swallowed, so a failed save is silent.
	 */
	private void saveHeadersToFile(Map<String, List<String>> headers) {
		HashMap headersMap = new HashMap(headers);
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = new FileOutputStream(file.getAbsolutePath() + HEADERS_SUFFIX);
		} catch (FileNotFoundException ex) {
			AppLog.verbose("FileDownloader", "saveHeadersToFile: " + ex.getMessage());
		}
		if (fos != null) {
			try {
				oos = new ObjectOutputStream(fos);
				oos.writeObject(headersMap);
			} catch (IOException ex) {
				AppLog.verbose("FileDownloader", "saveHeadersToFile: " + ex.getMessage());
			} finally {
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException ex) {
						AppLog.verbose("FileDownloader", "saveHeadersToFile: " + ex.getMessage());
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ex) {
						AppLog.verbose("FileDownloader", "saveHeadersToFile: " + ex.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Null when the map is null, the key is absent or the list is empty. The key lookup is an
	 * exact, case-sensitive map get.
	 */
	private String firstHeaderValue(Map<String, List<String>> headers, String key) {
		if (headers != null) {
			List<String> values = headers.get(key);
			if (values != null && values.size() > 0) {
				return values.get(0);
			}
		}
		return null;
	}

	private boolean isGzipEncoded(Map<String, List<String>> headers) {
		String contentEncoding = firstHeaderValue(headers, "Content-Encoding");
		return contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip");
	}

	/**
	 * If-Modified-Since is sent only when the target file exists. It uses the stored Last-Modified
	 * value when headers were saved. Otherwise it formats the file's modification time with the
	 * pattern "dd MMM yyyy HH:mm:ss" in GMT and adds " GMT". If-None-Match depends only on a
	 * stored ETag, even when the file is missing.
	 */
	protected void addCacheHeaders(HttpURLConnection connection) {
		Map<String, List<String>> cacheHeaders = loadHeadersFromFile();
		if (file.exists()) {
			String lastModified;
			if (cacheHeaders != null) {
				lastModified = firstHeaderValue(cacheHeaders, "Last-Modified");
			} else {
				SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				lastModified = format.format(new Date(file.lastModified())) + " GMT";
			}
			connection.setRequestProperty("If-Modified-Since", lastModified);
		}
		String eTag = firstHeaderValue(cacheHeaders, "ETag");
		if (eTag != null) {
			connection.setRequestProperty("If-None-Match", eTag);
		}
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setProgressListener(BooleanCallback progressListener) {
		this.progressListener = progressListener;
	}

	@Override
	protected void onComplete(boolean result) {
		if (progressListener != null) {
			progressListener.onResult(result);
		}
	}

	@Override
	public void onResponse(HttpURLConnection connection) throws IOException {
		String responseBody = getResponseBody();
		// The file is written only when the base request reports success and getResponseBody() is
		// empty.
		if (isSuccessful() && TextUtils.isEmpty(responseBody)) {
			boolean resume = connection.getResponseCode() == 206;
			// A 206 reply is used only when its ETag equals the stored one, ignoring case. A
			// missing or different ETag returns here without touching the file.
			if (resume) {
				String eTag = connection.getHeaderField("ETag");
				if (eTag == null) {
					return;
				}
				Map<String, List<String>> cacheHeaders = loadHeadersFromFile();
				String oldETag = cacheHeaders != null ? firstHeaderValue(cacheHeaders, "ETag") : null;
				if (oldETag == null || !oldETag.equalsIgnoreCase(eTag)) {
					return;
				}
			}
			saveHeadersToFile(connection.getHeaderFields());

			// getContentLength is -1 when the length is unknown. On a resume with 1000 bytes on
			// disk and a reply length of 500, the total becomes 1500 and progress starts at 1000.
			// An unknown length stays -1.
			int length = connection.getContentLength();
			// Progress starts from the bytes already on disk on a resume, and from zero on a full
			// download. On a resume the reply length counts only the remaining bytes.
			long lengthRead = resume ? file.length() : 0;
			if (resume && length >= 0) {
				length += (int) lengthRead;
			}

			if (!file.exists()) {
				file.createNewFile();
			}

			Source source = Okio.source(connection.getInputStream());
			if ("gzip".equalsIgnoreCase(connection.getHeaderField("Content-Encoding"))) {
				source = new GzipSource(source);
			}

			BufferedSource sourceBuffer = null;
			BufferedSink sink = null;
			try {
				sourceBuffer = Okio.buffer(source);
				// Appends on a resume and truncates on a full download.
				sink = Okio.buffer(Okio.sink(file, resume));
				long read;
				// Moves up to 8192 bytes at a time into the sink's buffer. emitCompleteSegments
				// writes the full segments to the file, and progress is reported after every
				// chunk.
				while ((read = sourceBuffer.read(sink.getBuffer(), 8192)) > 0) {
					sink.emitCompleteSegments();
					lengthRead += read;
					if (progressCallback != null) {
						progressCallback.onRange(lengthRead, length);
					}
				}
				// Writes the last partial segment that emitCompleteSegments left in the buffer.
				sink.flush();
			} finally {
				if (sourceBuffer != null) {
					try {
						sourceBuffer.close();
					} catch (IOException e) {
					}
				}
				if (sink != null) {
					try {
						sink.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	@Override
	protected boolean shouldProcessResponse(HttpURLConnection connection) throws IOException {
		if (TextUtils.isEmpty(expectedContentType)) {
			return true;
		}
		// The lower-cased Content-Type must contain expectedContentType; for example, "pdf"
		// matches "application/pdf". A missing header or no match sets the error message and
		// rejects the reply.
		if (connection.getHeaderField("Content-Type") != null && connection.getHeaderField("Content-Type").toLowerCase().contains(expectedContentType)) {
			return true;
		} else {
			setErrorMessage("incompatible file content");
			return false;
		}
	}

	@Override
	protected boolean prepareRequest(HttpURLConnection connection) throws IOException {
		connection.setRequestProperty("Accept-Encoding", "gzip");
		// Range and the cache headers are exclusive, and a pending Range wins.
		if (rangeHeader != null) {
			connection.setRequestProperty("Range", rangeHeader);
		} else if (sendCacheHeaders) {
			addCacheHeaders(connection);
		}

		if (useAuth) {
			// An explicit token is preferred. Otherwise the stored "Sync_token" preference is
			// used, which defaults to empty.
			connection.setRequestProperty("Authorization", TextUtils.isEmpty(authToken) ? SyncPrefs.getPref("Sync_token", "") : authToken);
		}

		return super.prepareRequest(connection);
	}

	@Override
	protected boolean runRequest() {
		Long downloadedLength = 0L;
		Map<String, List<String>> cacheHeaders = loadHeadersFromFile();

		if (cacheHeaders != null) {
			boolean isPartialDownload = false;
			File downloadFile = file;
			String eTag = firstHeaderValue(cacheHeaders, "ETag");
			String contentLengthValue = firstHeaderValue(cacheHeaders, "Content-Length");
			Integer length = ValueUtil.parseIntegerOr(contentLengthValue, null);
			if (!TextUtils.isEmpty(eTag) && length != null && length > 0) {
				if (isGzipEncoded(cacheHeaders)) {
					downloadFile = new File(file.getAbsolutePath() + ".gzip");
				}

				isPartialDownload = downloadFile.exists();
				if (isPartialDownload) {
					downloadedLength = downloadFile.length();
				}

				if (isPartialDownload && length > downloadedLength.longValue()) {
					String newEtag = HttpHeadRequest.fetchEtag(buildUrl()).etag;
					if (eTag.equalsIgnoreCase(newEtag)) {
						rangeHeader = "bytes=" + downloadedLength + "-";
					} else {
						downloadFile.delete();
						return false;
					}
				}
			}
		}
		return super.runRequest();
	}

	@Override
	public String buildUrl() {
		// Used both for the download itself and for the HEAD request in runRequest.
		return downloadUrl;
	}

	public File getFile() {
		return file;
	}
}

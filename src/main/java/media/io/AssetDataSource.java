/*
 * Streams bytes from an app asset: open resolves the URI path to an asset name, skips to the
 * requested position and records how many bytes may be read; read then hands out bytes while
 * counting them down, and close releases the stream. Calls are expected in open, read, close
 * order. A listener, when given, hears start on successful open, each positive read's byte count,
 * and end on close.
 */
package media.io;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link BaseDataSource} for reading data from an asset in the application's assets.
 */
public final class AssetDataSource implements BaseDataSource {

  /** Thrown when IOException is encountered when reading from a local asset. */
  public static final class AssetDataSourceException extends IOException {

    public AssetDataSourceException(IOException cause) {
      super(cause);
    }
  }

  private final AssetManager assetManager;
  private final TransferListener listener;

  private InputStream stream;
  private long bytesRemaining;
  private boolean opened;

  /**
   * Creates a new instance.
   *
   * @param context A context.
   */
  public AssetDataSource(Context context, TransferListener listener) {
    assetManager = context.getAssets();
    this.listener = listener;
  }

  @Override
  public long open(Venue2 dataSpec) throws AssetDataSourceException {
    try {
      dataSpec.uri.toString();
      final String path = dataSpec.uri.getPath();
      // Strips the 15-character "/android_asset/" prefix or a single leading slash:
      // "/android_asset/a/b.mp3" becomes "a/b.mp3", "/b.mp3" becomes "b.mp3".
      final String assetPath = path.startsWith("/android_asset/") ? path.substring(15)
          : path.startsWith("/") ? path.substring(1) : path;
      dataSpec.uri.toString();
      stream = assetManager.open(assetPath, AssetManager.ACCESS_RANDOM);
      long skipped = stream.skip(dataSpec.position);
      // A short skip means the position lies past the asset's end.
      if (skipped < dataSpec.position) {
        throw new EOFException();
      }
      if (dataSpec.length != -1) {
        bytesRemaining = dataSpec.length;
      } else {
        // Without a requested length, the stream's available() count is used as the remaining
        // size.
        bytesRemaining = stream.available();
        if (bytesRemaining == Integer.MAX_VALUE) {
          // The stream cannot tell its length, so it is treated as unknown.
          bytesRemaining = -1;
        }
      }
    } catch (IOException e) {
      throw new AssetDataSourceException(e);
    }

    // Set only after a successful open, so close reports transfer end only for sources that
    // actually opened.
    opened = true;
    if (listener != null) {
      listener.onTransferStart();
    }
    return bytesRemaining;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws AssetDataSourceException {
    // A known length that has been fully consumed ends the read with -1 without touching the
    // stream.
    if (bytesRemaining == 0) {
      return -1;
    } else {
      int bytesRead = 0;
      try {
        if (bytesRemaining != -1) {
          // bytesRemaining is positive. Calculate the number of bytes to read.
          readLength = (int) Math.min(bytesRemaining, readLength);
        }
        bytesRead = stream.read(buffer, offset, readLength);
      } catch (IOException e) {
        throw new AssetDataSourceException(e);
      }

      // A -1 from the stream at its own end is passed through without changing the counter or
      // notifying the listener.
      if (bytesRead > 0) {
        if (bytesRemaining != -1) {
          bytesRemaining -= bytesRead;
        }
        if (listener != null) {
          listener.onBytesTransferred(bytesRead);
        }
      }

      return bytesRead;
    }
  }

  @Override
  public void close() throws AssetDataSourceException {
    if (stream != null) {
      try {
        stream.close();
      } catch (IOException e) {
        throw new AssetDataSourceException(e);
      } finally {
        // Nulled in finally, even if close throws, so a second close does nothing.
        stream = null;
        if (opened) {
          opened = false;
          if (listener != null) {
            listener.onTransferEnd();
          }
        }
      }
    }
  }
}

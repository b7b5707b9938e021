package media.io;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link BaseDataSource} for reading data from a content URI.
 */
public final class ContentDataSource implements BaseDataSource {

  /** Thrown when IOException is encountered when reading from a content source. */
  @SuppressWarnings("serial")
  public static class ContentDataSourceException extends IOException {

    public ContentDataSourceException(IOException cause) {
      super(cause);
    }
  }

  private final ContentResolver resolver;
  private final TransferListener listener;

  private AssetFileDescriptor assetFileDescriptor;
  private InputStream stream;
  private long bytesRemaining;
  private boolean opened;

  /**
   * @param context A context.
   */
  public ContentDataSource(Context context, TransferListener listener) {
    resolver = context.getContentResolver();
    this.listener = listener;
  }

  @Override
  public long open(Venue2 dataSpec) throws ContentDataSourceException {
    try {
      dataSpec.uri.toString();
      // Opened read-only ("r").
      assetFileDescriptor =
          resolver.openAssetFileDescriptor(dataSpec.uri, "r");
      stream = new FileInputStream(assetFileDescriptor.getFileDescriptor());
      // A short skip means the start lies past the end, reported as EOFException wrapped in
      // ContentDataSourceException.
      long skipped = stream.skip(dataSpec.position);
      if (skipped < dataSpec.position) {
        // We expect the skip to be satisfied in full. If it isn't then we're probably trying to
        // skip beyond the end of the data.
        throw new EOFException();
      }
      if (dataSpec.length != -1)  {
        bytesRemaining = dataSpec.length;
      } else {
        bytesRemaining = stream.available();
        // Here a zero from available() marks the length unknown, while AssetDataSource treats
        // Integer.MAX_VALUE that way.
        if (bytesRemaining == 0) {
          // Nothing reported as available: the length is treated as unknown.
          bytesRemaining = -1;
        }
      }
    } catch (IOException e) {
      throw new ContentDataSourceException(e);
    }

    opened = true;
    if (listener != null) {
      listener.onTransferStart();
    }
    return bytesRemaining;
  }

  @Override
  public int read(byte[] buffer, int offset, int readLength) throws ContentDataSourceException {
    // Zero remaining ends the data even if the stream holds more bytes.
    if (bytesRemaining == 0) {
      return -1;
    } else {
      int bytesRead = 0;
      try {
        // The min is at most readLength, so the int cast cannot overflow.
        if (bytesRemaining != -1) {
          // bytesRemaining is positive. Calculate the number of bytes to read.
          readLength = (int) Math.min(bytesRemaining, readLength);
        }
        bytesRead = stream.read(buffer, offset, readLength);
      } catch (IOException e) {
        throw new ContentDataSourceException(e);
      }

      // Only positive reads count down and reach the listener; -1 from the stream passes through
      // as end of data.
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
  public void close() throws ContentDataSourceException {
    // Does nothing when not open. The stream is cleared and onTransferEnd fires once, even if
    // close throws.
    if (stream != null) {
      try {
        stream.close();
      } catch (IOException e) {
        throw new ContentDataSourceException(e);
      } finally {
        stream = null;
        try {
          if (assetFileDescriptor != null) {
            assetFileDescriptor.close();
          }
        } catch (IOException e) {
          throw new ContentDataSourceException(e);
        } finally {
          assetFileDescriptor = null;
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

}

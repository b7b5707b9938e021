package media.io;

import android.net.Uri;

/** The span of data a source is opened for: its uri, the position it starts at and its length (-1: to the end). */
public final class Venue2 {
  public final Uri uri;
  public final long position;
  public final long length;

  public Venue2(Uri uri, long position, long length) {
    this.uri = uri;
    this.position = position;
    this.length = length;
  }
}

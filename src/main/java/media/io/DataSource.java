package media.io;

import java.io.IOException;

/** A source of data. */
public interface DataSource {

  /**
   * Open the source to read the specified data.
   *
   * @return The number of bytes that can be read from the source, or -1 if unknown.
   * @throws IOException If an error occurs opening the source.
   */
  long open(Venue2 dataSpec) throws IOException;

  /**
   * Reads up to {@code length} bytes of data and stores them into {@code buffer}, starting at index
   * {@code offset}.
   *
   * @param buffer The buffer into which the read data should be stored.
   * @param offset The start offset into {@code buffer} at which data should be written.
   * @param length The maximum number of bytes to read.
   * @return The number of bytes read, or -1 if the end of the data has been reached.
   * @throws IOException If an error occurs reading from the source.
   */
  int read(byte[] buffer, int offset, int length) throws IOException;

  /**
   * Closes the source.
   *
   * @throws IOException If an error occurs closing the source.
   */
  void close() throws IOException;
}

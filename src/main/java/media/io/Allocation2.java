/*
 * Wraps a byte array with a base offset so a slice of a shared array can be addressed by relative
 * position.
 */
package media.io;

public final class Allocation2 {

  public final byte[] data;
  private final int offset;

  public Allocation2(byte[] data, int offset) {
    this.data = data;
    this.offset = offset;
  }

  public int absoluteOffset(int offset) {
    return this.offset + offset;
  }
}

/*
 * Immutable holder of four int values, assigned once in the constructor and read directly as
 * public fields.
 */
package sampling;

final class IntQuad {
  public final int first;
  public final int second;
  public final int third;
  public final int fourth;

  public IntQuad(int one, int two, int three, int four) {
    this.first = one;
    this.second = two;
    this.third = three;
    this.fourth = four;
  }
}

package PelvoRia;

/**
 * A '?' parameter marker with no value bound.
 */
public class Placeholder extends Operand {
  private final int index;

  public Placeholder(int index) {
    this.index = index;
  }

  /** The number of the marker in the statement, from 1. */
  public int getIndex() {
    return index;
  }

  public String toString() {
    return "?";
  }
}

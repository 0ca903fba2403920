package PelvoRia;

/**
 * The value of a constant, as its text.
 */
public class Value {
  private final String text;

  public Value(String text) {
    this.text = text;
  }

  /** The text of the value, or the default when it has none (NULL). */
  public String asString(String dflt) {
    return text == null ? dflt : text;
  }
}

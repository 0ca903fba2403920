/*
 * Collects appended strings in one StringBuilder; getText returns everything appended since the
 * last clear, which empties it.
 */
package PelvoRia;

/**
 * A text buffer.
 */
class TextBuffer {
  private final StringBuilder sb = new StringBuilder();

  int length() {
    return sb.length();
  }

  void append(String s) {
    sb.append(s);
  }

  String getText() {
    return sb.toString();
  }

  void clear() {
    sb.setLength(0);
  }
}

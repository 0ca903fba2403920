package PelvoRia;

/**
 * Splits a text into tokens at a delimiter that may change between tokens.
 */
class TextTokenizer {
  private String text = "";
  private int pos;
  private char delim = ',';

  void setDelimiter(char delim) {
    this.delim = delim;
  }

  /** Starts over on the text, keeping the delimiter. */
  void setText(String text) {
    this.text = text == null ? "" : text;
    pos = 0;
  }

  boolean hasMoreTokens() {
    return pos < text.length();
  }

  /** The text up to the next delimiter, or all that is left, and moves past it. */
  String nextToken() {
    int end = text.indexOf(delim, pos);
    if (end < 0) end = text.length();
    String token = text.substring(Math.min(pos, end), end);
    pos = end + 1;
    return token;
  }

  /** What is not read yet. */
  String remainder() {
    return pos < text.length() ? text.substring(pos) : "";
  }
}

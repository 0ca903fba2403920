package PelvoRia;

/**
 * One token of a SQL text. A NAME is a quoted identifier and a STRING a '..' literal; their text
 * is unquoted.
 */
public class SqlToken {
  public enum Kind { WORD, NAME, STRING, NUMBER, SYMBOL, PARAM, END }

  public final Kind kind;
  public final String text;

  public SqlToken(Kind kind, String text) {
    this.kind = kind;
    this.text = text;
  }

  /** Whether this is the keyword or symbol, ignoring case; names and strings never are. */
  public boolean equals(String keyword) {
    return (kind == Kind.WORD || kind == Kind.SYMBOL) && text.equalsIgnoreCase(keyword);
  }
}

package PelvoRia;

import java.util.ArrayList;

/**
 * A cursor over the tokens of a SQL text: words, quoted names ("..", [..], `..`), strings ('..'),
 * numbers, '?' markers and symbols (<=, >=, <>, != and single characters). Comments are skipped.
 * Before the first next() and after the last token the current token is the END token ("").
 */
public class SqlTokenizer {
  private static final SqlToken END = new SqlToken(SqlToken.Kind.END, "");
  private final String sql;
  private final ArrayList<SqlToken> tokens = new ArrayList<SqlToken>();
  private int pos = -1;

  public SqlTokenizer(String sql) throws LookupException {
    this.sql = sql;
    int n = sql.length();
    for (int i = 0, j; i < n; i = j) {
      char c = sql.charAt(i);
      j = i + 1;
      SqlToken.Kind kind = SqlToken.Kind.SYMBOL;
      if (Character.isWhitespace(c)) continue;
      if (sql.startsWith("--", i)) {
        j = sql.indexOf('\n', i);
        j = j < 0 ? n : j;
        continue;
      }
      if (sql.startsWith("/*", i)) {
        j = sql.indexOf("*/", i + 2) + 2;
        if (j < 2) throw error("/*");
        continue;
      }
      if ("'\"[`".indexOf(c) >= 0) {
        char close = c == '[' ? ']' : c;
        StringBuilder b = new StringBuilder();
        for (;; j++) {
          if (j >= n) throw error(sql.substring(i));
          if (sql.charAt(j) == close && (++j >= n || sql.charAt(j) != close)) break;
          b.append(sql.charAt(j));
        }
        tokens.add(new SqlToken(c == '\'' ? SqlToken.Kind.STRING : SqlToken.Kind.NAME, b.toString()));
        continue;
      }
      if (Character.isDigit(c) || c == '.' && j < n && Character.isDigit(sql.charAt(j))) {
        kind = SqlToken.Kind.NUMBER;
        while (j < n && (Character.isDigit(sql.charAt(j)) || sql.charAt(j) == '.')) j++;
        if (j + 1 < n && (sql.charAt(j) | 32) == 'e' && (Character.isDigit(sql.charAt(j + 1)) || "+-".indexOf(sql.charAt(j + 1)) >= 0)) {
          for (j += 2; j < n && Character.isDigit(sql.charAt(j)); j++) ;
        }
      } else if (Character.isLetter(c) || c == '_') {
        kind = SqlToken.Kind.WORD;
        while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_' || sql.charAt(j) == '$')) j++;
      } else if (c == '?') {
        kind = SqlToken.Kind.PARAM;
      } else if (j < n && ("<>!".indexOf(c) >= 0 && sql.charAt(j) == '=' || c == '<' && sql.charAt(j) == '>')) {
        j++;
      }
      tokens.add(new SqlToken(kind, sql.substring(i, j)));
    }
  }

  public SqlToken current() {
    return pos >= 0 && pos < tokens.size() ? tokens.get(pos) : END;
  }

  /** Moves to the next token and gives it (END past the last one). */
  public SqlToken next() {
    if (pos < tokens.size()) pos++;
    return current();
  }

  /** The token after the current one, without moving. */
  public SqlToken peek() {
    return pos + 1 < tokens.size() ? tokens.get(pos + 1) : END;
  }

  /** Moves to the next token, which must be the given keyword or symbol. */
  public void expect(String token) throws LookupException {
    if (!next().equals(token)) throw error(current().text);
  }

  /** Whether no token follows the current one. */
  public boolean isAtEnd() {
    return pos + 1 >= tokens.size();
  }

  public String getSql() {
    return sql;
  }

  /** The syntax error at the given text. */
  LookupException error(String near) {
    return Messages.createException("SqlTokenizer", "Syntax error near '{0}' in SQL: {1}", new Object[] {near, sql});
  }
}

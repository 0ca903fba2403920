/*
 * Splits a connection string into a table of names and values. Names are trimmed, leading spaces
 * of a value are skipped, and a later duplicate name replaces an earlier one.
 */
package PelvoRia;

import java.util.Hashtable;

/**
 * Parses a connection string of the form "Name=Value;Name2=Value2". A value may be quoted with
 * ' or " to hold a ';'.
 */
public class ConnectionStringParser {

  public static Hashtable<String, String> parse(String s) throws LookupException {
    Hashtable<String, String> result = new Hashtable<String, String>();
    int i = 0, n = s.length();
    while (i < n) {
      int eq = s.indexOf('=', i);
      int semi = s.indexOf(';', i);
      // A segment with no '=' before the next ';' must be blank, as in ";;", or parsing fails.
      if (eq < 0 || (semi >= 0 && semi < eq)) {
        String rest = (semi < 0 ? s.substring(i) : s.substring(i, semi)).trim();
        if (rest.length() > 0) throw new LookupException("ConnectionString", Messages.format("Invalid connection string near '{0}'.", rest));
        i = semi < 0 ? n : semi + 1;
        continue;
      }
      String key = s.substring(i, eq).trim();
      int v = eq + 1;
      while (v < n && s.charAt(v) == ' ') v++;
      String value;
      if (v < n && (s.charAt(v) == '\'' || s.charAt(v) == '"')) {
        // A quote opened with ' closes only at the next '. Tracing "A=1;B='x;y'" gives A="1" and
        // B="x;y".
        int close = s.indexOf(s.charAt(v), v + 1);
        if (close < 0) throw new LookupException("ConnectionString", Messages.format("Unterminated quoted value for {0}.", key));
        value = s.substring(v + 1, close);
        // Any text after the closing quote and before the next ';' is dropped.
        semi = s.indexOf(';', close);
      } else {
        // Trailing spaces are kept: "A=1 ;" gives "1 ".
        value = semi < 0 ? s.substring(v) : s.substring(v, semi);
      }
      result.put(key, value);
      i = semi < 0 ? n : semi + 1;
    }
    return result;
  }
}

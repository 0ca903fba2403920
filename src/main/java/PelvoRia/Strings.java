package PelvoRia;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * String tests of the SQL resolver.
 */
public class Strings {
  private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("SELECT", "DISTINCT", "FROM", "WHERE",
      "GROUP", "BY", "HAVING", "ORDER", "ASC", "DESC", "LIMIT", "OFFSET", "JOIN", "INNER", "LEFT", "OUTER", "ON", "AND",
      "OR", "NOT", "IN", "IS", "NULL", "LIKE", "EXISTS", "AS", "TRUE", "FALSE", "INSERT", "INTO", "VALUES", "UPDATE",
      "SET", "DELETE"));

  /** Whether the name is a reserved word of SQL. */
  public static boolean isKeyword(String name) {
    return name != null && KEYWORDS.contains(name.toUpperCase());
  }

  /** Null-safe and case-sensitive. */
  public static boolean equals(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }
}

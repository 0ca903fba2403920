package PelvoRia;

import java.util.Comparator;

/**
 * Orders names as SQL compares them, ignoring case.
 */
public class CaseInsensitiveComparator implements Comparator<String> {
  public int compare(String a, String b) {
    return a.compareToIgnoreCase(b);
  }
}

package PelvoRia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One record: named values, names matched without regard to case and kept in the order they were
 * first set. A name may hold several values; "name#n" addresses the n-th one (1-based).
 */
public class ResultItem {
  private final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
  private final HashMap<String, ArrayList<String>> values = new HashMap<String, ArrayList<String>>();

  /** The first value of the name, or the n-th of "name#n"; null when there is none. */
  public String getValue(String name) {
    int at = index(name);
    return getValueAt(at < 0 ? name : name.substring(0, name.lastIndexOf('#')), Math.max(at, 0));
  }

  public int getValueCount(String name) {
    ArrayList<String> list = values.get(name.toLowerCase());
    return list == null ? 0 : list.size();
  }

  /** The value at a 0-based index, or null. */
  public String getValueAt(String name, int index) {
    ArrayList<String> list = values.get(name.toLowerCase());
    return list == null || index >= list.size() ? null : list.get(index);
  }

  /**
   * Replaces the values of the name with this one, or sets the n-th value of "name#n"; values
   * before it that were never set stay null.
   */
  public void setValue(String name, String value) throws LookupException {
    int at = index(name);
    if (at >= 0) name = name.substring(0, name.lastIndexOf('#'));
    if (!names.containsKey(name.toLowerCase())) addValue(name, null);
    ArrayList<String> list = values.get(name.toLowerCase());
    if (at < 0) {
      list.clear();
      list.add(value);
      return;
    }
    while (list.size() <= at) list.add(null);
    list.set(at, value);
  }

  /** Adds one more value under the name. */
  public void addValue(String name, String value) {
    String key = name.toLowerCase();
    if (!names.containsKey(key)) {
      names.put(key, name);
      values.put(key, new ArrayList<String>());
    }
    values.get(key).add(value);
  }

  /** Removes the names that match the pattern ("*" removes all). */
  public void remove(String pattern) {
    for (String name : getNames(pattern)) {
      names.remove(name.toLowerCase());
      values.remove(name.toLowerCase());
    }
  }

  /** A snapshot of the names. */
  public String[] getNames() {
    return names.values().toArray(new String[0]);
  }

  /** The names that match a pattern, where '*' stands for any text. */
  public String[] getNames(String pattern) {
    String regex = "\\Q" + pattern.toLowerCase().replace("*", "\\E.*\\Q") + "\\E";
    ArrayList<String> found = new ArrayList<String>();
    for (String name : getNames()) {
      if (name.toLowerCase().matches(regex)) found.add(name);
    }
    return found.toArray(new String[0]);
  }

  /** A plain copy of every value this item shows. */
  public ResultItem copy() {
    ResultItem copy = new ResultItem();
    for (String name : getNames()) {
      for (int i = 0; i < getValueCount(name); i++) copy.addValue(name, getValueAt(name, i));
    }
    return copy;
  }

  /** The 0-based index of "name#n", or -1 for a plain name. */
  private static int index(String name) {
    int hash = name.lastIndexOf('#');
    if (hash < 0 || hash == name.length() - 1 || !name.substring(hash + 1).matches("[0-9]+")) return -1;
    return Integer.parseInt(name.substring(hash + 1)) - 1;
  }
}

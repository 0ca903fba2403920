package PelvoRia;

class NullSafe {
  /** The text of the value, or "" for null. */
  static String toText(Object o) {
    return o == null ? "" : o.toString();
  }
}

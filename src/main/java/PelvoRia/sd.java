package PelvoRia;

class sd {
  /** The text of the value, or "" for null. */
  static String a(Object o) {
    return o == null ? "" : o.toString();
  }
}

package PelvoRia;

/**
 * A vCard parameter: its name and value.
 */
class eva {
  String a;
  String b;

  /** The value as written on a content line, quoted when it holds ':' or ';'. */
  String b() {
    String v = b == null ? "" : b;
    return v.indexOf(':') >= 0 || v.indexOf(';') >= 0 ? "\"" + v + "\"" : v;
  }
}

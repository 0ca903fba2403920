package PelvoRia;

/**
 * A vCard parameter: its name and value.
 */
class VCardParameter {
  String name;
  String value;

  /** The value as written on a content line, quoted when it holds ':' or ';'. */
  String quotedValue() {
    String v = value == null ? "" : value;
    return v.indexOf(':') >= 0 || v.indexOf(';') >= 0 ? "\"" + v + "\"" : v;
  }
}

package PelvoRia;

/**
 * A text buffer.
 */
class jnc {
  private final StringBuilder sb = new StringBuilder();

  int d() {
    return sb.length();
  }

  void a(String s) {
    sb.append(s);
  }

  String a() {
    return sb.toString();
  }

  void c() {
    sb.setLength(0);
  }
}

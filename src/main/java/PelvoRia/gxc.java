package PelvoRia;

/**
 * Receives the content lines of a vCard: each property, then each of its parameters.
 */
interface gxc {
  void a(String name, String value);

  void b(String paramName, String paramValue);
}

package PelvoRia;

/**
 * Receives the content lines of a vCard: each property, then each of its parameters.
 */
interface VCardHandler {
  void onProperty(String name, String value);

  void onParameter(String paramName, String paramValue);
}

package PelvoRia;

/**
 * A record preset holding its record type.
 */
class phc {
  int type;

  void i(int type) {
    this.type = type;
  }
}

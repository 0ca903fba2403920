package PelvoRia;

/**
 * Counts the occurrences of a property, from 1.
 */
class yuc {
  int a = 1;

  void a() {
    a++;
  }
}

package PelvoRia;

/**
 * Counts the occurrences of a property, from 1.
 */
class OccurrenceCounter {
  int count = 1;

  void increment() {
    count++;
  }
}

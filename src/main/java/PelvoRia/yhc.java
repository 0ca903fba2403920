package PelvoRia;

/**
 * A record layout preset: the size of a field, the count of fields, whether their length may
 * vary, and the kind of layout in a.
 */
class yhc {
  int a, size, count;
  boolean variable;

  void a(int size, int count, boolean variable) {
    this.size = size;
    this.count = count;
    this.variable = variable;
  }
}

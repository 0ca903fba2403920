package PelvoRia;

/**
 * A record layout preset: the size of a field, the count of fields, whether their length may
 * vary, and the kind of layout in kind.
 */
class LayoutPreset {
  int kind, size, count;
  boolean variable;

  void set(int size, int count, boolean variable) {
    this.size = size;
    this.count = count;
    this.variable = variable;
  }
}

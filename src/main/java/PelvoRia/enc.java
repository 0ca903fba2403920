package PelvoRia;

import java.util.ArrayList;

/**
 * A list of strings.
 */
class enc extends ArrayList<String> {
  int a() {
    return size();
  }

  String a(int index) {
    return get(index);
  }

  /** The index of s, or -1. */
  int b(String s) {
    return indexOf(s);
  }
}

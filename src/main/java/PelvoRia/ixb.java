package PelvoRia;

/**
 * An output sink for the strings a streaming XML processor writes.
 */
interface ixb {
  /** Writes a string; kind is the node kind it comes from (0 for inserted content). */
  void a(int kind, String s);

  /** Ends the output. */
  void b();
}

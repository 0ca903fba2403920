package PelvoRia;

/**
 * An output sink for the strings a streaming XML processor writes.
 */
interface XmlOutput {
  /** Writes a string; kind is the node kind it comes from (0 for inserted content). */
  void write(int kind, String s);

  /** Ends the output. */
  void end();
}

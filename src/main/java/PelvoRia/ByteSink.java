package PelvoRia;

/**
 * The owner of a CryptoEngine, which takes its log lines.
 */
interface ByteSink {
  void log(int level, String msg);
}

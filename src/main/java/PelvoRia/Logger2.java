package PelvoRia;

/**
 * A sink for log lines, each with its level (0 is the most important).
 */
public interface Logger2 {
  void log(int level, String message);
}

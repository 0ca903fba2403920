package PelvoRia;

/**
 * Receives each item that a called operation pushes.
 */
public interface hhb {
  void processRecord(ResultItem item) throws LookupException;
}

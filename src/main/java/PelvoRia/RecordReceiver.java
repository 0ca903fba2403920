package PelvoRia;

/**
 * Receives each item that a called operation pushes.
 */
public interface RecordReceiver {
  void processRecord(ResultItem item) throws LookupException;
}

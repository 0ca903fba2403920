package PelvoRia;

/**
 * Called once for each record a response parser finds, with the record as the context's item.
 */
public interface ResponseListener {
  void processResponse(OperationContext context) throws LookupException;
}

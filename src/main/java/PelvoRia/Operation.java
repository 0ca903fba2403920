package PelvoRia;

/**
 * An operation that a script calls by name: it reads the inputs of its context and pushes its
 * result items.
 */
public interface Operation {
  void executeRequest(OperationContext context) throws LookupException;

  /** The rsb:info description of the operation. */
  String describe();
}

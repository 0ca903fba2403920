package PelvoRia;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * The base of a file format: reads records from a stream into the context's item and writes its input values to
 * a stream.
 */
abstract class FileFormat {
  private OperationContext card;

  /** The context that reading fills and writing takes its values from. */
  void setContext(OperationContext card) {
    this.card = card;
  }

  OperationContext getContext() {
    return card;
  }

  /** Prepares a run: clears what the last one left. */
  void prepare() {
    reset();
  }

  public abstract void reset();

  public abstract void write(OutputStreamWriter writer) throws LookupException;

  public abstract void read(InputStreamReader reader) throws LookupException;
}

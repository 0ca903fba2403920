package PelvoRia;

import java.util.ArrayList;

/**
 * Takes the parameter items and the context item that an operation is handed before it runs.
 */
public interface ContextConsumer {
  void setParameters(ArrayList<ResultItem> items);

  default void setContext(ResultItem item) {
  }
}

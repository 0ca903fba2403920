package PelvoRia;

import java.util.List;

/**
 * A function the instance computes: its value comes with the fetched row of its argument's table (the first table
 * when it has no column argument), in the column named by the function's text.
 */
public class ServerFunctionResolution extends Resolution {
  private final FunctionClause function;
  private final Column argument;

  public ServerFunctionResolution(FunctionClause function, Expression parent, Column argument) {
    super(parent);
    this.function = function;
    this.argument = argument;
  }

  Object value(ResultBuilder b, Object[][] row, List<Object[][]> group) throws Exception {
    return b.column(argument, SqlFormatter.getFormatter().format(function), row);
  }

  public String getText() {
    return function.toString();
  }
}

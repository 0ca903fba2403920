package PelvoRia;

import java.util.List;

/**
 * A call of a scalar SQL function. A null argument gives null.
 */
public class FunctionResolution extends Resolution {
  final String name;
  private FunctionInfo info;

  public FunctionResolution(String name, Expression parent, FunctionInfo info) {
    super(parent);
    this.name = name;
    this.info = info;
  }

  /** The function: the one resolved, else the one registered under the name. */
  FunctionInfo info() throws LookupException {
    if (info != null) return info;
    info = FunctionRegistry.infos().get(name.toUpperCase());
    if (info == null) throw new LookupException(name, "Unknown function '" + name + "'.");
    return info;
  }

  Object value(ResultBuilder b, Object[][] row, List<Object[][]> group) throws Exception {
    List<Object> values = values(b, row, group);
    String[] args = new String[values.size()];
    for (int i = 0; i < args.length; i++) {
      if (values.get(i) == null) return null;
      args[i] = values.get(i).toString();
    }
    return info().call(args);
  }

  String getType(ResultBuilder b) throws LookupException {
    return info().getType();
  }

  public String getText() {
    return name + "(" + super.getText() + ")";
  }
}

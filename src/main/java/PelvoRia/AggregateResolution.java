package PelvoRia;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * COUNT, SUM, AVG, MIN or MAX over the rows of a group. Empty values are left out; COUNT(*) counts the rows, and
 * DISTINCT before the argument counts each value once. COUNT gives an int, SUM a decimal, AVG a double, MIN and
 * MAX a value of the argument's type.
 */
public class AggregateResolution extends Resolution implements StarColumn {
  private final FunctionClause function;
  private final String name;

  public AggregateResolution(FunctionClause function, Expression parent) {
    super(parent);
    this.function = function;
    this.name = function.getName().toUpperCase();
  }

  /** Whether * may be its argument: for COUNT only. */
  public boolean isQualified() {
    return name.equals("COUNT");
  }

  public boolean isAggregated() {
    return true;
  }

  public boolean isHidden() {
    return false;
  }

  public boolean isWildcard() {
    return false;
  }

  public boolean hasTable() {
    return false;
  }

  Object value(ResultBuilder b, Object[][] row, List<Object[][]> group) throws Exception {
    Resolution arg = children.get(0);
    if (arg instanceof ColumnNode && "*".equals(((ColumnNode) arg).getName())) return group.size();
    Collection<Object> values = arg instanceof DistinctResolution ? new LinkedHashSet<Object>() : new ArrayList<Object>();
    for (Object[][] r : group) {
      Object v = arg.value(b, r, group);
      if (v != null && !"".equals(v)) values.add(v);
    }
    if (name.equals("COUNT")) return values.size();
    if (values.isEmpty()) return null;
    Object result = null;
    BigDecimal sum = BigDecimal.ZERO;
    for (Object v : values) {
      if (name.equals("MIN") || name.equals("MAX")) {
        int d = result == null ? 0 : ResultBuilder.compare(v, result);
        if (result == null || (name.equals("MIN") ? d < 0 : d > 0)) result = v;
      } else {
        sum = sum.add(ResultBuilder.number(v, true));
      }
    }
    if (name.equals("SUM")) return sum;
    return name.equals("AVG") ? sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64).doubleValue() : result;
  }

  String getType(ResultBuilder b) throws Exception {
    if (name.equals("COUNT")) return "int";
    if (name.equals("SUM")) return "decimal";
    return name.equals("AVG") ? "double" : children.get(0).getType(b);
  }

  public String getText() {
    return function.toString();
  }
}

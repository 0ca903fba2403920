package PelvoRia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A subquery that names no column of the outer query: it is evaluated once, over the same tables. Its value is the
 * first column of its first row; IN, ANY, SOME and ALL take the first column of every row.
 */
public class SubqueryResolution extends Resolution {
  private final SubqueryOperand subquery;
  private final TableRegistry tables;
  private List<Object> rows;

  public SubqueryResolution(SubqueryOperand subquery, String alias, Expression parent, TableRegistry tables, Map<String, FunctionInfo> functions) {
    super(parent);
    this.subquery = subquery;
    this.tables = tables;
  }

  List<Object> rows() throws Exception {
    if (rows == null) {
      rows = new ArrayList<Object>();
      for (Object[] r : ResultBuilder.evaluate((SelectStatement) subquery.getSelect(), tables).getRows()) rows.add(r.length == 0 ? null : r[0]);
    }
    return rows;
  }

  Object value(ResultBuilder b, Object[][] row, List<Object[][]> group) throws Exception {
    List<Object> r = rows();
    return r.isEmpty() ? null : r.get(0);
  }

  public String getText() {
    return subquery.toString();
  }
}

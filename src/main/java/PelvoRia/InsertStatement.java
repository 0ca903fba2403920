package PelvoRia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * INSERT INTO t (columns) VALUES (values), or INSERT INTO t [(columns)] SELECT ...
 */
public class InsertStatement extends SqlStatement {

  public InsertStatement(StatementContext context) {
    super(context);
  }

  /**
   * With a SELECT, each of its rows is inserted (into the columns named, else those of the
   * SELECT); the update count is the number of rows.
   */
  public void execute(ExecutionContext cx) throws Exception {
    DefaultProviderConnection c = writable(cx);
    if (base == null) {
      c.run(getTableName(), "INSERT", values(c));
      cx.setResult(new ResultData(1));
      return;
    }
    ExecutionContext select = new ExecutionContext(c, cx.getParameters());
    base.execute(select);
    ColumnInfo[] columns = select.getResult().getColumns();
    for (Object[] r : select.getResult().getRows()) {
      Map<String, String> in = new LinkedHashMap<String, String>();
      for (int j = 0; j < r.length; j++) {
        String name = items.isEmpty() ? columns[j].getName() : ((ColumnReference) items.get(j)).getColumnName();
        in.put(column(c, name), r[j] == null ? null : r[j].toString());
      }
      c.run(getTableName(), "INSERT", in);
    }
    cx.setResult(new ResultData(select.getResult().getRows().size()));
  }
}

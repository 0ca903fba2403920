package PelvoRia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed SQL statement. SqlParser.parse builds it; it runs in an ExecutionContext.
 */
public abstract class SqlStatement implements Cloneable {
  StatementContext context;
  TableReference table;
  ItemList<SelectItem> items;
  Condition condition;
  SqlStatement base;

  public SqlStatement(StatementContext context) {
    this.context = context;
  }

  protected void copyFrom(SqlStatement other) {
    context = other.context;
    table = other.table;
    items = other.items;
    condition = other.condition;
    base = other.base;
  }

  /** A copy that shares the parts of this statement. */
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public abstract void execute(ExecutionContext cx) throws Exception;

  /** The WHERE condition, or null. */
  public Condition getCondition() {
    return condition;
  }

  /** The select list, or the columns that INSERT and UPDATE assign (with their values). */
  public ItemList<SelectItem> getSelectItems() {
    return items;
  }

  /** The (first) table of the statement. */
  public TableReference getTable() {
    return table;
  }

  public String getTableName() {
    return table == null ? null : table.getName();
  }

  /** The SELECT that gives the rows of INSERT INTO t SELECT ..., else null. */
  public SqlStatement getBaseReference() {
    return base;
  }

  /** The provider connection the statement runs on. */
  static DefaultProviderConnection provider(ExecutionContext cx) {
    return (DefaultProviderConnection) cx.getConnection();
  }

  /** The text of a value written in SQL: a literal or a bound parameter. */
  static String text(String name, Operand value) throws LookupException {
    LiteralInfo v = value == null ? null : value.getLiteralInfo();
    if (v == null) throw new LookupException("SQL", "The value of " + name + " must be a literal or a bound parameter.");
    return v.asString(null);
  }

  /** Whether the operand is a literal other than NULL. */
  static boolean isValue(Operand o) {
    return o instanceof Literal && o.getLiteralInfo().getType() != LiteralType.NULL;
  }

  static ColumnInfo find(ColumnInfo[] columns, String name) {
    for (ColumnInfo c : columns) {
      if (c.getName().equalsIgnoreCase(name)) return c;
    }
    return null;
  }

  /**
   * The items as rows of a result: the value of each column is the item's value of its key (the
   * column's name when keys is null). With no columns given, the columns are the names the items
   * carry.
   */
  static DescribedResultData rows(ColumnInfo[] columns, String[] keys, List<ResultItem> items, String table) {
    if (columns.length == 0) {
      LinkedHashMap<String, ColumnInfo> found = new LinkedHashMap<String, ColumnInfo>();
      for (ResultItem i : items) {
        for (String n : i.getNames()) {
          if (!found.containsKey(n.toLowerCase())) found.put(n.toLowerCase(), new ColumnInfo(n, null, null, table));
        }
      }
      columns = found.values().toArray(new ColumnInfo[0]);
    }
    List<Object[]> rows = new ArrayList<Object[]>();
    for (ResultItem i : items) {
      Object[] r = new Object[columns.length];
      for (int j = 0; j < r.length; j++) r[j] = i.getValue(keys != null ? keys[j] : columns[j].getName());
      rows.add(r);
    }
    return new DescribedResultData(columns, rows, new ResultDescriptor(table));
  }

  /** The column values that INSERT and UPDATE assign, under the table's names of the columns. */
  Map<String, String> values(DefaultProviderConnection cn) throws Exception {
    Map<String, String> values = new LinkedHashMap<String, String>();
    for (SelectItem i : items) {
      ColumnReference c = (ColumnReference) i;
      values.put(column(cn, c.getColumnName()), text(c.getColumnName(), c.getValue()));
    }
    return values;
  }

  /** The table's name of a column that INSERT or UPDATE assigns, whatever the case written; a column the table lacks is refused. */
  String column(DefaultProviderConnection cn, String name) throws Exception {
    return column(cn.getColumns(getTableName()), getTableName(), name);
  }

  /** The name of the column among a table's columns, whatever the case written; a column the table lacks is refused. */
  static String column(ColumnInfo[] columns, String table, String name) throws LookupException {
    ColumnInfo c = find(columns, name);
    if (c == null) throw new LookupException(table, "Unknown column name '" + name + "'");
    return c.getName();
  }

  /** Refuses INSERT, UPDATE and DELETE on a read-only connection. */
  static DefaultProviderConnection writable(ExecutionContext cx) throws LookupException {
    DefaultProviderConnection c = provider(cx);
    if ("true".equalsIgnoreCase(c.getProperty("Readonly"))) {
      throw new LookupException("SQL", "The connection is read-only (Readonly=true): INSERT, UPDATE and DELETE are refused.");
    }
    return c;
  }

  /**
   * Runs the method (UPDATE or DELETE) with the values on each row the WHERE selects, by its
   * sys_id: the value of "sys_id = value", else the sys_ids a SELECT with this WHERE finds. The
   * update count is the number of rows.
   */
  void change(ExecutionContext cx, String method, Map<String, String> values) throws Exception {
    DefaultProviderConnection c = writable(cx);
    List<String> ids = new ArrayList<String>();
    ComparisonExpression e = condition instanceof ComparisonExpression ? (ComparisonExpression) condition : null;
    if (e != null && e.getOperator() == ComparisonOperator.EQUAL && e.getLeft() instanceof ColumnReference
        && ((ColumnReference) e.getLeft()).getColumnName().equalsIgnoreCase("sys_id") && isValue(e.getRight())) {
      ids.add(text("sys_id", e.getRight()));
    } else {
      SelectStatement s = new SelectStatement(context);
      s.items = new ItemList<SelectItem>();
      s.items.add(new ColumnReference(null, "sys_id", null));
      s.tables.add(table);
      s.table = table;
      s.condition = condition;
      ExecutionContext select = new ExecutionContext(c, cx.getParameters());
      s.execute(select);
      for (Object[] r : select.getResult().getRows()) ids.add((String) r[0]);
    }
    for (String id : ids) {
      Map<String, String> in = new LinkedHashMap<String, String>(values);
      in.put("sys_id", id);
      c.run(getTableName(), method, in);
    }
    cx.setResult(new ResultData(ids.size()));
  }
}

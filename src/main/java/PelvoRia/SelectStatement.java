package PelvoRia;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * SELECT [DISTINCT] items [FROM tables] [WHERE] [GROUP BY] [HAVING] [ORDER BY] [LIMIT [OFFSET]].
 */
public class SelectStatement extends JoinQuery {
  private static final EnumSet<ComparisonOperator> PUSHED = EnumSet.range(ComparisonOperator.EQUAL, ComparisonOperator.BIGGER_EQUAL);
  final NodeList<Column> tables = new NodeList<Column>();
  final NodeList<Operand> groupBy = new NodeList<Operand>();
  Condition having;
  /** While it runs: the table of each name and alias of the FROM chain. */
  private TreeMap<String, String> from;

  public SelectStatement(StatementContext context) {
    super(context);
  }

  /** The comma-separated FROM items; each starts its chain of JOINs (Column.getJoin). */
  public NodeList<Column> getTables() {
    return tables;
  }

  public NodeList<Operand> getGroupBy() {
    return groupBy;
  }

  public Condition getHaving() {
    return having;
  }

  /**
   * On a data table, a query that QueryBuilder can take runs on the instance; any other runs in
   * memory over the rows of its tables when SupportEnhancedSQL allows it. On a script table (a
   * system table, a schema file of Location) the "input = value" conditions of the WHERE give the
   * inputs of the script, and the rest runs in memory.
   */
  public void execute(ExecutionContext cx) throws Exception {
    DefaultProviderConnection c = provider(cx);
    String main = getTableName();
    ScriptRunner.Node script = main == null ? null : c.script(main);
    ResultData d;
    if (main != null && script == null && pushable(c)) {
      d = pushDown(c);
    } else if (script == null && "false".equalsIgnoreCase(c.getProperty("SupportEnhancedSQL"))) {
      throw new LookupException("SQL", "The instance cannot run this query by itself; it needs SupportEnhancedSQL=true.");
    } else {
      d = inMemory(c, script);
    }
    cx.setResult(new DescribedResultData(d.getColumns(), d.getRows(), new ResultDescriptor(main)));
  }

  private Column next(Column t) {
    return t.getJoin() == null ? null : t.getJoin().getNext();
  }

  /**
   * Whether QueryBuilder takes the whole query: columns, AND/OR of column-value comparisons, ORDER BY columns, paging, joins.
   * With SupportEnhancedSQL, a join QueryBuilder refuses runs in memory.
   */
  private boolean pushable(DefaultProviderConnection c) throws Exception {
    from = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    for (Column t = table; t != null; t = next(t)) {
      from.put(t.getName(), t.getName());
      from.put(t.getAlias(), t.getName());
    }
    if (tables.size() > 1 || !groupBy.isEmpty() || having != null) return false;
    for (Clause i : getColumns()) {
      boolean star = getColumns().size() == 1 && i instanceof ColumnReference && i.toString().equals("*");
      if (!star && tableOf(c, i) == null) return false;
    }
    for (OrderItem o : orderBy) {
      String t = tableOf(c, o.getExpression());
      if (t == null || hasJoins() && !t.equalsIgnoreCase(getTableName())) return false;
    }
    if (hasJoins() && !"false".equalsIgnoreCase(c.getProperty("SupportEnhancedSQL"))) {
      try {
        new QueryBuilder(c, this).buildFields();
      } catch (LookupException e) {
        return false;
      }
    }
    return condition == null || filter(c, condition, false);
  }

  /** The instance binds "^OR" closer than "^", so an AND under an OR, and a value holding "^", are not sent. */
  private boolean filter(DefaultProviderConnection c, Operand o, boolean underOr) throws Exception {
    if (o instanceof LogicalCondition) {
      LogicalCondition l = (LogicalCondition) o;
      LogicalOperator op = l.getOperator();
      boolean or = op == LogicalOperator.Or;
      return (or || op == LogicalOperator.And && !underOr) && filter(c, l.getLeft(), or) && filter(c, l.getRight(), or);
    }
    if (!(o instanceof ComparisonExpression)) return false;
    ComparisonExpression e = (ComparisonExpression) o;
    boolean sides = tableOf(c, e.getLeft()) != null && isValue(e.getRight()) || isValue(e.getLeft()) && tableOf(c, e.getRight()) != null;
    return sides && e.getModifier() == null && PUSHED.contains(e.getOperator()) && !e.toString().contains("^");
  }

  /** The table of a column of the FROM chain (qualified, when there are joins), or null. */
  private String tableOf(DefaultProviderConnection c, Operand o) throws Exception {
    if (!(o instanceof ColumnReference)) return null;
    ColumnReference r = (ColumnReference) o;
    String t = r.getTableAlias() == null ? (hasJoins() ? null : getTableName()) : from.get(r.getTableAlias());
    return t != null && find(c.getColumns(t), r.getColumnName()) != null ? t : null;
  }

  /** Runs the query on the instance: servicenowadoSelect with QueryBuilder's URL query and join clause. */
  private ResultData pushDown(DefaultProviderConnection c) throws Exception {
    final String main = getTableName();
    final ColumnInfo[] own = c.getColumns(main);
    QueryBuilder b = new QueryBuilder(c, this);
    b.putResolver(main, column -> new FieldDefinition(column(own, main, column)));
    Map<String, String> in = new HashMap<String, String>();
    in.put("query", b.buildUrlQuery());
    in.put("joinElementMaps", b.getJoinClause());
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    List<String> keys = new ArrayList<String>();
    for (Clause i : getColumns()) {
      String t = tableOf(c, i);
      if (t != null) {
        ColumnInfo ci = find(c.getColumns(t), i.getName());
        columns.add(i.getAlias() == null ? ci : new ColumnInfo(i.getAlias(), null, ci.getDataType(), t));
        keys.add(hasJoins() ? i.toString().toLowerCase() : ci.getName());
        continue;
      }
      for (Column f = table; f != null; f = next(f)) {
        for (ColumnInfo ci : c.getColumns(f.getName())) {
          columns.add(ci);
          keys.add(hasJoins() ? (f.getName() + "." + ci.getName()).toLowerCase() : ci.getName());
        }
      }
    }
    return rows(columns.toArray(new ColumnInfo[0]), keys.toArray(new String[0]), c.run(main, "GET", in), main);
  }

  /** Runs the query in memory (ResultBuilder) over the rows of its tables, read through their scripts. */
  private ResultData inMemory(final DefaultProviderConnection c, ScriptRunner.Node script) throws Exception {
    final Map<String, String> inputs = new HashMap<String, String>();
    SelectStatement s = this;
    if (script != null) {
      Set<String> declared = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
      for (ScriptRunner.Node n : script.info("input")) declared.add(n.attr("name"));
      s = (SelectStatement) clone();
      s.condition = strip(condition, declared, inputs);
    }
    final String main = getTableName();
    return ResultBuilder.evaluate(s, new TableRegistry() {
      private final TreeMap<String, ResultData> read = new TreeMap<String, ResultData>(String.CASE_INSENSITIVE_ORDER);

      private ResultData read(String t) throws Exception {
        if (!read.containsKey(t)) read.put(t, rows(c.getColumns(t), null, c.run(t, "GET", t.equalsIgnoreCase(main) ? inputs : null), t));
        return read.get(t);
      }

      public ColumnInfo[] getColumns(String t) throws Exception {
        return read(t).getColumns();
      }

      public List<Object[]> getRows(String t) throws Exception {
        return read(t).getRows();
      }
    });
  }

  /** The condition without its ANDed "input = value" comparisons, whose values go to the inputs. */
  private static Condition strip(Condition o, Set<String> declared, Map<String, String> inputs) throws LookupException {
    if (o instanceof ThetaExpression && ((ThetaExpression) o).getOperator() == LogicalOperator.And) {
      Condition l = strip((Condition) ((ThetaExpression) o).getLeft(), declared, inputs);
      Condition r = strip((Condition) ((ThetaExpression) o).getRight(), declared, inputs);
      return l == null ? r : r == null ? l : new ThetaExpression(l, LogicalOperator.And, r);
    }
    if (o instanceof ComparisonExpression) {
      ComparisonExpression e = (ComparisonExpression) o;
      String name = e.getLeft() instanceof ColumnReference ? ((ColumnReference) e.getLeft()).getColumnName() : null;
      if (e.getOperator() == ComparisonOperator.EQUAL && name != null && declared.contains(name) && isValue(e.getRight())) {
        inputs.put(name, text(name, e.getRight()));
        return null;
      }
    }
    return o;
  }
}

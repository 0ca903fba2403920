package PelvoRia;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Builds the result of a SELECT over the rows of its tables. SelectResolver hands it the column nodes of the query
 * by table, whether ORDER BY is aggregated, and the paging. Each node leads up to the clause it lies in: a select
 * item, WHERE, an ON condition, GROUP BY, HAVING or ORDER BY. The builder joins the rows, filters and groups them,
 * computes the select items, and orders, de-duplicates and pages the result.
 */
public class ResultBuilder {
  private static final CaseInsensitiveComparator NAMES = new CaseInsensitiveComparator();
  private final TableRegistry tables;
  private TreeMap<String, Group> groups;
  private boolean aggregated;
  private int offset = -1, limit = -1;
  private ArrayList<Column> from;
  private final List<ColumnInfo[]> columns = new ArrayList<ColumnInfo[]>();
  /** Each column node's FROM item and column index (-1 for a star). */
  private final IdentityHashMap<ColumnNode, int[]> bound = new IdentityHashMap<ColumnNode, int[]>();

  ResultBuilder(TableRegistry tables) {
    this.tables = tables;
  }

  public void setResults(TreeMap<String, Group> groups, boolean aggregated) {
    this.groups = groups;
    this.aggregated = aggregated;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  /**
   * Resolves the SELECT with SelectResolver and evaluates it. The columns are named by the select items' aliases,
   * else by the column names (for other items, by their SQL text).
   */
  public static ResultData evaluate(SelectStatement select, TableRegistry tables) throws Exception {
    ResultBuilder b = new ResultBuilder(tables);
    SelectResolver resolver = new SelectResolver(select, tables, select, null);
    b.from = resolver.resolve(b);
    return b.build(select, resolver.aliases);
  }

  private ResultData build(SelectStatement select, Map<String, Column> aliases) throws Exception {
    List<List<Object[]>> data = new ArrayList<List<Object[]>>();
    for (Column t : from) {
      columns.add(tables.getColumns(t.getTableName()));
      data.add(tables.getRows(t.getTableName()));
    }
    Set<Resolution> items = new LinkedHashSet<Resolution>();
    Set<ConditionResolution> conditions = new LinkedHashSet<ConditionResolution>();
    GroupByOverflow order = null, group = null;
    for (Group g : groups.values()) {
      for (ColumnNode n : g.asList()) {
        bind(n, aliases);
        Expression e = n;
        while (e.getParent() != null && !(e.getParent() instanceof DistinctResolution && e.getParent().getParent() == null)) e = e.getParent();
        if (e instanceof GroupByOverflow) {
          if (((GroupByOverflow) e).orders(aggregated)) order = (GroupByOverflow) e;
          else group = (GroupByOverflow) e;
        } else if (e instanceof ConditionResolution) {
          conditions.add((ConditionResolution) e);
        } else {
          items.add((Resolution) e);
        }
      }
    }
    for (boolean having : new boolean[] {false, true}) {
      Condition c = having ? select.getHaving() : select.getWhere();
      boolean found = false;
      for (ConditionResolution r : conditions) found |= r.join == null && r.grouped == having;
      if (c != null && !found) conditions.add((ConditionResolution) constant(c, null, having));
    }

    List<Object[][]> rows = join(data, conditions);

    boolean distinct = false;
    List<Clause> clauses = new ArrayList<Clause>();
    for (Clause c : select.getSelect()) {
      if (c instanceof FunctionClause && c.getName().equalsIgnoreCase("DISTINCT")) {
        distinct = true;
        for (Operand o : ((FunctionClause) c).getArguments()) clauses.add((Clause) o);
      } else {
        clauses.add(c);
      }
    }
    List<ColumnInfo> infos = new ArrayList<ColumnInfo>();
    List<Object> outputs = new ArrayList<Object>();
    boolean grouped = !select.getGroupBy().isEmpty() || order != null && aggregates(order);
    for (ConditionResolution c : conditions) grouped |= c.grouped;
    for (Clause c : clauses) {
      List<Resolution> own = new ArrayList<Resolution>();
      for (Resolution r : items) {
        if (contains(c, firstColumn(r).syntax)) own.add(r);
      }
      if (own.isEmpty()) own.add(constant(c, null, false));
      // an unqualified star stands for the columns of each FROM item, in FROM order
      if (own.size() > 1) Collections.sort(own, (x, y) -> bound.get(x)[0] - bound.get(y)[0]);
      for (Resolution r : own) {
        grouped |= aggregates(r);
        int[] at = r instanceof ColumnNode ? bound.get(r) : null;
        if (at != null && at[1] < 0) {
          for (int j = 0; j < columns.get(at[0]).length; j++) {
            infos.add(columns.get(at[0])[j]);
            outputs.add(new int[] {at[0], j});
          }
        } else {
          String name = c.getAlias() != null ? c.getAlias() : c instanceof Column ? c.getName() : c.toString();
          infos.add(new ColumnInfo(name, null, r.getType(this), at == null ? null : info((ColumnNode) r).getTableName()));
          outputs.add(r);
        }
      }
    }

    List<List<Object[][]>> sets = new ArrayList<List<Object[][]>>();
    List<Object[][]> kept = new ArrayList<Object[][]>();
    for (Object[][] r : rows) {
      if (holds(conditions, null, false, r, Collections.singletonList(r))) kept.add(r);
    }
    if (!grouped) {
      for (Object[][] r : kept) sets.add(Collections.singletonList(r));
    } else {
      Map<Object, List<Object[][]>> byKey = new LinkedHashMap<Object, List<Object[][]>>();
      for (Object[][] r : kept) {
        Object key = group == null ? "" : group.value(this, r, Collections.singletonList(r));
        if (!byKey.containsKey(key)) byKey.put(key, new ArrayList<Object[][]>());
        byKey.get(key).add(r);
      }
      sets.addAll(byKey.values());
      if (sets.isEmpty() && select.getGroupBy().isEmpty()) sets.add(new ArrayList<Object[][]>());
    }

    final List<? extends Resolution> keys = order != null ? order.getChildren() : group != null && group.orderBy != null ? group.groupColumns : Collections.<Resolution>emptyList();
    final List<OrderItem> directions = order != null ? order.orderBy : group != null ? group.orderBy : null;
    List<Object[][]> result = new ArrayList<Object[][]>();
    for (List<Object[][]> set : sets) {
      Object[][] first = set.isEmpty() ? null : set.get(0);
      if (!holds(conditions, null, true, first, set)) continue;
      Object[] key = new Object[keys.size()];
      for (int i = 0; i < key.length; i++) key[i] = keys.get(i).value(this, first, set);
      Object[] values = new Object[outputs.size()];
      for (int i = 0; i < values.length; i++) {
        Object o = outputs.get(i);
        int[] at = o instanceof int[] ? (int[]) o : null;
        values[i] = at == null ? ((Resolution) o).value(this, first, set) : first == null || first[at[0]] == null ? null : first[at[0]][at[1]];
      }
      result.add(new Object[][] {key, values});
    }
    Collections.sort(result, (x, y) -> {
      for (int i = 0; i < x[0].length; i++) {
        int d = compare(x[0][i], y[0][i]);
        if (d != 0) return directions.get(i).getDirection() == OrderItem.Direction.Desc ? -d : d;
      }
      return 0;
    });

    List<Object[]> page = new ArrayList<Object[]>();
    Set<List<Object>> seen = new HashSet<List<Object>>();
    int skip = Math.max(offset, 0);
    for (Object[][] r : result) {
      if (distinct && !seen.add(Arrays.asList(r[1]))) continue;
      if (skip-- > 0) continue;
      if (limit >= 0 && page.size() >= limit) break;
      page.add(r[1]);
    }
    return new ResultData(infos.toArray(new ColumnInfo[0]), page);
  }

  /** The rows of the FROM chain: one table row per FROM item, joined by the ON conditions (null for no LEFT JOIN match). */
  private List<Object[][]> join(List<List<Object[]>> data, Set<ConditionResolution> conditions) throws Exception {
    List<Object[][]> rows = new ArrayList<Object[][]>();
    rows.add(new Object[from.size()][]);
    for (int s = 0; s < from.size(); s++) {
      JoinNode link = s == 0 ? null : from.get(s - 1).getJoin();
      List<Object[][]> joined = new ArrayList<Object[][]>();
      for (Object[][] r : rows) {
        int n = joined.size();
        for (Object[] t : data.get(s)) {
          Object[][] c = r.clone();
          c[s] = t;
          if (link == null || holds(conditions, link, false, c, Collections.singletonList(c))) joined.add(c);
        }
        if (n == joined.size() && link != null && link.getJoinType() == JoinType.LEFT) joined.add(r);
      }
      rows = joined;
    }
    return rows;
  }

  /** Binds the node to its FROM item (a qualifier to the item of that alias) and to the column of that table. */
  private void bind(ColumnNode n, Map<String, Column> aliases) throws Exception {
    Column c = n.getColumn();
    int s = from.indexOf(c);
    for (int i = 0; s < 0 && aliases.containsKey(c.getAlias()) && i < from.size(); i++) {
      if (from.get(i).getAlias().equalsIgnoreCase(c.getAlias())) s = i;
    }
    if (s < 0) throw new Exception("Unknown table '" + c.getAlias() + "'");
    int j = "*".equals(n.getName()) ? -1 : index(s, n.getName());
    if (j < 0 && !"*".equals(n.getName())) throw new Exception("Unknown column name '" + n.getName() + "'");
    bound.put(n, new int[] {s, j});
  }

  private int index(int slot, String name) {
    ColumnInfo[] cs = columns.get(slot);
    for (int j = 0; j < cs.length; j++) {
      if (cs[j].getName().equalsIgnoreCase(name)) return j;
    }
    return -1;
  }

  Object column(ColumnNode n, Object[][] row) {
    int[] at = bound.get(n);
    return at == null || at[1] < 0 || row == null || row[at[0]] == null ? null : row[at[0]][at[1]];
  }

  /** The value of the named column of the FROM item (the first one when null). */
  Object column(Column table, String name, Object[][] row) {
    int s = table == null ? 0 : from.indexOf(table);
    int j = s < 0 ? -1 : index(s, name);
    return j < 0 || row == null || row[s] == null ? null : row[s][j];
  }

  ColumnInfo info(ColumnNode n) {
    int[] at = bound.get(n);
    return columns.get(at[0])[at[1]];
  }

  /** Whether every condition of the clause (the ON of the join, WHERE, or HAVING when grouped) is TRUE. */
  private boolean holds(Set<ConditionResolution> conditions, JoinNode join, boolean grouped, Object[][] row, List<Object[][]> group) throws Exception {
    for (ConditionResolution c : conditions) {
      if (c.join == join && c.grouped == grouped && !Boolean.TRUE.equals(truth(c.value(this, row, group)))) return false;
    }
    return true;
  }

  private static boolean aggregates(Resolution r) {
    if (r instanceof AggregateResolution) return true;
    if (r.getChildren() != null) for (Resolution c : r.getChildren()) if (aggregates(c)) return true;
    return false;
  }

  private static ColumnNode firstColumn(Resolution r) {
    if (r instanceof ColumnNode) return (ColumnNode) r;
    if (r.getChildren() != null) for (Resolution c : r.getChildren()) {
      ColumnNode n = firstColumn(c);
      if (n != null) return n;
    }
    return null;
  }

  private static boolean contains(Operand tree, Operand o) {
    if (tree == o) return true;
    if (tree instanceof FunctionClause) for (Operand a : ((FunctionClause) tree).getArguments()) if (contains(a, o)) return true;
    return tree instanceof Clause && ((Clause) tree).getOperand() != null && contains(((Clause) tree).getOperand(), o);
  }

  /** A select item, WHERE or HAVING that names no column, so that no column node leads to it: built here. */
  private Resolution constant(Operand o, Expression parent, boolean grouped) throws Exception {
    if (o instanceof Clause && ((Clause) o).getOperand() != null) o = ((Clause) o).getOperand();
    if (o instanceof Literal) return new ValueResolution((Literal) o, parent);
    if (o instanceof SubqueryOperand) return new SubqueryResolution((SubqueryOperand) o, null, parent, tables, null);
    Resolution r;
    List<Operand> parts;
    if (o instanceof ComparisonCondition) {
      r = new ComparisonResolution((ComparisonCondition) o, parent, null, grouped);
      parts = Arrays.asList(((ComparisonCondition) o).getLeft(), ((ComparisonCondition) o).getRight());
    } else if (o instanceof LogicalCondition && !(o instanceof SubqueryCondition)) {
      LogicalCondition l = (LogicalCondition) o;
      r = new LogicalResolution(l, parent, null, grouped);
      parts = Arrays.asList(l.getLeft() == null ? new Literal(LiteralType.BOOLEAN, "true") : l.getLeft(), l.getRight());
    } else if (o instanceof RangeCondition) {
      r = new CompositeResolution((RangeCondition) o, parent, null, grouped);
      parts = Collections.singletonList(((RangeCondition) o).getOperand());
    } else if (o instanceof InOperand) {
      r = new InResolution("IN", parent);
      parts = Arrays.asList(((InOperand) o).getOperands());
    } else if (o instanceof FunctionClause) {
      String name = ((FunctionClause) o).getName().toUpperCase();
      r = "|AVG|COUNT|MIN|MAX|SUM|".contains("|" + name + "|") ? new AggregateResolution((FunctionClause) o, parent)
          : name.equals("DISTINCT") ? new DistinctResolution(parent) : new InResolution(name, parent);
      parts = ((FunctionClause) o).getArguments();
    } else {
      throw new Exception("Expression is not supported: " + o);
    }
    for (Operand p : parts) r.addChild(null, constant(p, r, grouped));
    return r;
  }

  /** Nulls first; numbers by value; other values by their text, ignoring case. */
  static int compare(Object a, Object b) {
    if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
    BigDecimal x = number(a, false), y = x == null ? null : number(b, false);
    return y != null ? x.compareTo(y) : NAMES.compare(a.toString(), b.toString());
  }

  /** The number a value holds; null (or, when strict, an error) for another value. */
  static BigDecimal number(Object v, boolean strict) throws NumberFormatException {
    try {
      return new BigDecimal(v.toString().trim());
    } catch (NumberFormatException e) {
      if (strict) throw new NumberFormatException("'" + v + "' is not a number");
      return null;
    }
  }

  /** The truth of a value: a boolean, a number other than 0, or the text TRUE; null stays unknown. */
  static Boolean truth(Object v) {
    if (v == null || v instanceof Boolean) return (Boolean) v;
    BigDecimal n = number(v, false);
    return n != null ? n.signum() != 0 : v.toString().equalsIgnoreCase("true");
  }
}

package PelvoRia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Resolves one query: its FROM chain first, then its clauses (resolveJoinTree), then its result columns, which
 * go to a ResultBuilder (resolveNode). A subquery's resolver has the outer one as its parent.
 */
public abstract class Resolver<T extends Query> {
  private final T query;
  private final QueryNode node;
  private final Resolver<T> parent;
  private final int resultIndex;
  private final List<Entry<T>> children = new ArrayList<Entry<T>>();
  /** The FROM items by their aliases. */
  final Map<String, Column> aliases = new TreeMap<String, Column>(new CaseInsensitiveComparator());

  Resolver(T query, QueryNode node, Resolver<T> parent) {
    this.query = query;
    this.node = node;
    this.parent = parent;
    this.resultIndex = parent == null ? 0 : parent.resultIndex + 1;
    if (parent != null) parent.children.add(new Entry<T>(this));
  }

  /** Records the FROM items of the query, with the tables they join, by their aliases. */
  void collectAliases() {
    if (!(query instanceof SelectStatement)) return;
    for (Column t : ((SelectStatement) query).getTables()) {
      for (Column c = t; c != null; c = c.getJoin() == null ? null : c.getJoin().getNext()) aliases.put(c.getAlias(), c);
    }
  }

  /** The number of this resolver's result: 0 for the outermost query, one more for each level of nesting. */
  int getResultIndex() {
    return resultIndex;
  }

  /** The SQL functions by upper-case name. */
  Map<String, FunctionInfo> getFunctions() {
    return FunctionRegistry.infos();
  }

  Resolver<T> parent() {
    return parent;
  }

  /** Resolves the query afresh; the FROM items in join order are returned. */
  ArrayList<Column> resolve(ResultBuilder builder) throws Exception {
    clearNodes(children);
    ArrayList<Column> from = resolveJoinTree(builder, node, false);
    resolveNode(resultIndex, builder);
    return from;
  }

  /** The FROM list to resolve against: the first table of the join chain, or none when there is no FROM. */
  protected ArrayList<Column> resolveJoinTree(ResultBuilder builder, QueryNode node, boolean aggregatedContext) throws Exception {
    ArrayList<Column> from = new ArrayList<Column>();
    if (((Query) node).getTable() != null) from.add(resolveJoinTree(node));
    return from;
  }

  /** Forgets the child resolvers of the last pass, and their nodes. */
  protected void clearNodes(List<Entry<T>> childList) {
    for (Entry<T> e : childList) e.resolver.clearNodes(e.resolver.children);
    childList.clear();
  }

  protected abstract void resolveNode(int resultIndex, ResultBuilder builder) throws Exception;

  /** The first table of the query. */
  protected Column resolveJoinTree(QueryNode node) {
    return ((Query) node).getTable();
  }
}

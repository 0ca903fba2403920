package PelvoRia;

/**
 * SELECT [DISTINCT] items [FROM tables] [WHERE] [GROUP BY] [HAVING] [ORDER BY] [LIMIT [OFFSET]].
 */
public class SelectStatement extends JoinQuery {
  final NodeList<Column> tables = new NodeList<Column>();
  final NodeList<Operand> groupBy = new NodeList<Operand>();
  Condition having;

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

  public void execute(ExecutionContext cx) throws Exception {
    throw notAvailable();
  }
}

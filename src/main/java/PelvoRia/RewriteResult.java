package PelvoRia;

/**
 * The statement a rewrite produced, which replaces the original.
 */
public class RewriteResult {
  private final SqlStatement statement;

  private RewriteResult(SqlStatement statement) {
    this.statement = statement;
  }

  public static RewriteResult of(SqlStatement statement) {
    return new RewriteResult(statement);
  }

  public SqlStatement getStatement() {
    return statement;
  }
}

package PelvoRia;

/**
 * EXISTS (SELECT ...).
 */
public class SubqueryCondition extends LogicalCondition {

  public SubqueryCondition(SubSelect select) {
    super(null, LogicalOperator.Exists, select);
  }
}

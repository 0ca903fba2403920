package PelvoRia;

/**
 * "(SELECT ...)" in a condition or a select list.
 */
public class SubSelect extends SubqueryOperand {

  public SubSelect(SelectStatement select) {
    super(select);
  }
}

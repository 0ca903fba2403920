package PelvoRia;

/**
 * One SELECT of a (sub)query tree.
 */
public interface QueryNode {
  NodeList<Clause> getSelect();

  Condition getWhere();
}

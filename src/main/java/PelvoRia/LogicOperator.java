package PelvoRia;

/**
 * The operator of a comparison.
 */
public interface LogicOperator {
}

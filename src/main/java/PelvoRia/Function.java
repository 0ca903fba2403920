package PelvoRia;

/**
 * A scalar SQL function, called by its name from SQL.
 */
public interface Function extends UserFunction {
}

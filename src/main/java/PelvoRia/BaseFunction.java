package PelvoRia;

/**
 * The base of the driver's own SQL functions.
 */
public abstract class BaseFunction implements Function {
}

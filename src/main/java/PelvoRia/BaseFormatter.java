package PelvoRia;

/**
 * The base of the formatters.
 */
public abstract class BaseFormatter implements Formatter {
}

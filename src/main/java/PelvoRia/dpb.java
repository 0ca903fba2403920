package PelvoRia;

/**
 * The base of the formatters.
 */
public abstract class dpb implements mcd {
}

package PelvoRia;

/**
 * An item of a select list (or a column assignment of INSERT and UPDATE).
 */
public interface SelectItem {
}

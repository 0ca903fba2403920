package PelvoRia;

/**
 * A list of select items, columns or tables.
 */
public class ItemList<T> extends NodeList<T> {
}

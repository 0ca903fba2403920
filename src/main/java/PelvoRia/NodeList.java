package PelvoRia;

import java.util.ArrayList;

/**
 * A list of nodes of a statement.
 */
public class NodeList<T> extends ArrayList<T> {
}

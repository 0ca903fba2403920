package PelvoRia;

/**
 * A note on how a statement could run faster, collected while it is rewritten.
 */
public class PerformanceTip {
}

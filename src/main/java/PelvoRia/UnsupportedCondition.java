package PelvoRia;

/**
 * A condition that in-memory evaluation cannot run.
 */
public abstract class UnsupportedCondition extends Condition {
}

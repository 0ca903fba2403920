package PelvoRia;

/**
 * One of a session's two slots; it holds no state of its own.
 */
class SessionSlot {
}

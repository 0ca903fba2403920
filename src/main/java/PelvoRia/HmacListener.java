package PelvoRia;

/**
 * Receives the events of an HmacWrapper: type 1 a property changed (msg is its name), type 2 a key
 * was derived.
 */
public interface HmacListener {
  void onEvent(int type, String msg);
}

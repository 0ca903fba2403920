package PelvoRia;

/**
 * The owner of a hash engine, told of its events.
 */
interface rmc {
  void notifyListener(int type, String msg);
}

package PelvoRia;

/**
 * The owner of a hash engine, told of its events.
 */
interface HashEngineOwner {
  void notifyListener(int type, String msg);
}

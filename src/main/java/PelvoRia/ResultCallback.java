package PelvoRia;

/**
 * Receives a named payload with a code, or an error code and message.
 */
public abstract interface ResultCallback {
  
  public abstract void onPayload(byte[] data, String name, int code);
  
  public abstract void onError(int code, String message);
}

/*
 * Receives either a named payload with a code, or an error.
 */
package PelvoRia;

public interface ResultCallback {
  
  void onPayload(byte[] data, String name, int code);
  
  void onError(int code, String message);
}

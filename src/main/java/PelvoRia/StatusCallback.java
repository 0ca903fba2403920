/*
 * Receives coded messages and progress as a position plus a percentage.
 */
package PelvoRia;

public interface StatusCallback {
	
  void onMessage(int code, String message);
  
  void onProgress(long position, int percent);
  
}

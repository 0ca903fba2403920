package PelvoRia;

/**
 * Receives coded messages, and progress as a position and percentage.
 */
public abstract interface StatusCallback {
	
  public abstract void onMessage(int code, String message);
  
  public abstract void onProgress(long position, int percent);
  
}

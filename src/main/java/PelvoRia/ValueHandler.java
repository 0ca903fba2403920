package PelvoRia;

/**
 * Receives a named integer value
 */
public abstract interface ValueHandler {
	/**
	 * Receives one key and its integer value per call.
	 */
	public abstract void onEntry(String key, int value);
}

package PelvoRia;

/**
 * Receives a named integer value
 */
public interface ValueHandler {
	/**
	 * Receives one key and its integer value per call.
	 */
	void onEntry(String key, int value);
}

package PelvoRia;

/**
 * The checked error of a hash algorithm that cannot start over.
 */
public class HashResetException extends Exception {
}

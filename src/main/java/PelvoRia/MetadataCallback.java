package PelvoRia;

/**
 * The common type of the metadata callbacks.
 */
public interface MetadataCallback {
}

package PelvoRia;

/**
 * Carries a CryptoException through methods that declare no checked exception.
 */
public class WrappedException extends RuntimeException {
  public WrappedException(CryptoException cause) {
    super(cause.getMessage(), cause);
  }
}

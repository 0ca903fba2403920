package PelvoRia;

/**
 * The unchecked error of the hash and bag decoders: a numeric code and a message.
 */
public class eka extends RuntimeException {
  private final int code;

  public eka(int code, String message) {
    super(message);
    this.code = code;
  }

  public eka(String message) {
    this(0, message);
  }

  public int getCode() {
    return code;
  }
}

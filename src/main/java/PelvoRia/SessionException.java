package PelvoRia;

/**
 * The unchecked error of a protocol session: a numeric code and a message.
 */
public class SessionException extends RuntimeException {
  private final int code;

  public SessionException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}

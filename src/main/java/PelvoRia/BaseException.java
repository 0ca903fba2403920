package PelvoRia;

/**
 * The core checked error: a numeric code and a message.
 */
public class BaseException extends Exception {
  private final int code;

  public BaseException(int code, String message) {
    super(message);
    this.code = code;
  }

  public BaseException(String message) {
    this(0, message);
  }

  public int getCode() {
    return code;
  }

  /**
   * The readable description of an exception: its message, or its class name when it has none.
   */
  public static String describe(Exception e) {
    if (e == null) return "";
    String message = e.getMessage();
    return (message == null || message.length() == 0) ? e.getClass().getName() : message;
  }
}

package PelvoRia;

/**
 * The unchecked error of the hash and bag decoders: a numeric code and a message.
 */
public class CodecException extends RuntimeException {
  private final int code;

  public CodecException(int code, String message) {
    super(message);
    this.code = code;
  }

  public CodecException(String message) {
    this(0, message);
  }

  public int getCode() {
    return code;
  }
}

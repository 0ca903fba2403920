package PelvoRia;

import java.io.IOException;

/**
 * The checked error of the crypto and file classes: a numeric code and a message.
 */
public class CryptoException extends IOException {
  private final int code;

  public CryptoException(int code, String message) {
    super(message);
    this.code = code;
  }

  public CryptoException(String message) {
    this(0, message);
  }

  public int getCode() {
    return code;
  }
}

package PelvoRia;

/**
 * The error of a script, operation or function: the name of its source and the message.
 */
public class LookupException extends BaseException {
  private final String source;

  public LookupException(String source, String message) {
    super(message);
    this.source = source;
  }

  public String getSource() {
    return source;
  }
}

package PelvoRia;

/**
 * The SQL settings of a connection that statement rewriting follows.
 */
public class SqlSession {
  private final boolean convertTimestamps;

  public SqlSession(boolean convertTimestamps) {
    this.convertTimestamps = convertTimestamps;
  }

  /** Whether timestamp literals are rewritten in the instance's date-time format. */
  public boolean convertsTimestamps() {
    return convertTimestamps;
  }
}

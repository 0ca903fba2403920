package PelvoRia;

import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The SQLException the driver throws, built from a message.
 */
public class DriverSQLException extends SQLException {
  public DriverSQLException(String message) {
    super(message);
  }

  /** The answer of a JDBC method for a feature the driver does not have. */
  public static SQLFeatureNotSupportedException unsupported() {
    return new SQLFeatureNotSupportedException("This feature is not supported by the driver.");
  }
}

package PelvoRia;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * A date and time, written in the instance's format "yyyy-MM-dd HH:mm:ss".
 */
public class TimestampValue {
  static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  private final LocalDateTime value;

  private TimestampValue(LocalDateTime value) {
    this.value = value;
  }

  /**
   * Reads "yyyy-MM-dd[ |T]HH:mm[:ss[.fraction]]"; with dateAllowed, a date alone is its midnight.
   */
  public static TimestampValue parse(String text, boolean dateAllowed) throws LookupException {
    String t = text.trim().replace(' ', 'T');
    try {
      return new TimestampValue(dateAllowed && t.length() == 10 ? LocalDate.parse(t).atStartOfDay() : LocalDateTime.parse(t));
    } catch (DateTimeParseException e) {
      throw Messages.createException("TimestampValue", "Invalid date and time: {0}.", new Object[] {text});
    }
  }

  public String toString() {
    return value.format(FORMAT);
  }
}

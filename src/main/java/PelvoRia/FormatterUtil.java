package PelvoRia;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the formatters: their names, numbers and dates.
 */
class FormatterUtil {
  /** The forms tried in order when a date comes with no format. */
  private static final String[] DATE_FORMS = {"yyyy-MM-ddTHH:mm:ss.fffK", "yyyy-MM-ddTHH:mm:ssK", "s",
      "yyyy-MM-ddTHH:mm:ss.fff", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd", "G", "g",
      "d", "F", "f", "D", "r", "MMMM d, yyyy", "d MMM yyyy", "T", "t", "HH:mm:ss", "HH:mm"};

  /** The function's name: its class name without the "Function" suffix. */
  static String nameOf(Object fn) {
    String name = fn.getClass().getSimpleName();
    return name.endsWith("Function") ? name.substring(0, name.length() - 8) : name;
  }

  /** The integer in the text, or dflt when it holds none. */
  static int parseInt(String s, int dflt) {
    try {
      return Integer.parseInt(s.trim());
    } catch (RuntimeException e) {
      return dflt;
    }
  }

  static String toText(int i) {
    return Integer.toString(i);
  }

  /**
   * Parses a date in the given format (a DateTime specifier or pattern), or in the first form of DATE_FORMS that takes
   * the whole text when the format is null. The date lies in ref's time zone; a time alone falls on ref's day.
   */
  static DateTime parseDate(String value, DateTime ref, String format) throws ParseException {
    String text = value.trim();
    for (String form : format == null ? DATE_FORMS : new String[] {format}) {
      Calendar cal = (Calendar) ref.cal.clone();
      if (form.equals("file")) {
        try {
          cal.setTimeInMillis(Long.parseLong(text) / 10000 - DateTime.FILE_EPOCH);
          return new DateTime(cal);
        } catch (NumberFormatException e) {
          continue;
        }
      }
      String pattern = DateTime.pattern(DateTime.standard(form), null);
      SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
      f.setLenient(false);
      f.setTimeZone(DateTime.isRfc(form) ? DateTime.GMT : cal.getTimeZone());
      ParsePosition pos = new ParsePosition(0);
      Date date = f.parse(text, pos);
      if (date == null || pos.getIndex() < text.length()) continue;
      if (pattern.replaceAll("'[^']*'", "").matches(".*[yMdE].*")) {
        cal.setTime(date);
      } else {
        Calendar time = (Calendar) cal.clone();
        time.setTime(date);
        for (int field : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
          cal.set(field, time.get(field));
        }
      }
      return new DateTime(cal);
    }
    throw new ParseException("Unable to parse the date '" + value + "'" + (format == null ? "." : " as " + format + "."), 0);
  }
}

package PelvoRia;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date and time in a time zone, formatted with .NET-style specifiers in the en-US culture: the standard ones
 * d, D, f, F, g, G, r/R, s, t, T, "file" (Windows file time), or a custom pattern such as MM/dd/yy.
 */
class DateTime {
  /** Milliseconds from 1601-01-01 to 1970-01-01 (UTC). */
  static final long FILE_EPOCH = 11644473600000L;
  static final TimeZone GMT = TimeZone.getTimeZone("GMT");
  private static final String[] STANDARD = {"d", "M/d/yyyy", "D", "dddd, MMMM d, yyyy",
      "f", "dddd, MMMM d, yyyy h:mm tt", "F", "dddd, MMMM d, yyyy h:mm:ss tt", "g", "M/d/yyyy h:mm tt",
      "G", "M/d/yyyy h:mm:ss tt", "r", "ddd, dd MMM yyyy HH:mm:ss 'GMT'", "R", "ddd, dd MMM yyyy HH:mm:ss 'GMT'",
      "s", "yyyy-MM-ddTHH:mm:ss", "t", "h:mm tt", "T", "h:mm:ss tt"};
  final Calendar cal;

  DateTime(Calendar cal) {
    this.cal = cal;
  }

  /** Now, in the local time zone. */
  static DateTime now() {
    return new DateTime(Calendar.getInstance());
  }

  /** The day of the month, 1 to 31. */
  int getDay() {
    return cal.get(Calendar.DAY_OF_MONTH);
  }

  /** The date in the format; null or blank gives the general form G (e.g. 3/17/2024 2:05:09 PM). */
  String format(String format) {
    if (format == null || format.trim().length() == 0) format = "G";
    if (format.equals("file")) return Long.toString((cal.getTimeInMillis() + FILE_EPOCH) * 10000);
    SimpleDateFormat f = new SimpleDateFormat(pattern(standard(format), cal), Locale.US);
    f.setTimeZone(isRfc(format) ? GMT : cal.getTimeZone());
    return f.format(cal.getTime());
  }

  static boolean isRfc(String format) {
    return format.equals("r") || format.equals("R");
  }

  /** The custom pattern of a standard specifier, or the format itself. */
  static String standard(String format) {
    for (int i = 0; format.length() == 1 && i < STANDARD.length; i += 2) {
      if (STANDARD[i].equals(format)) return STANDARD[i + 1];
    }
    return format;
  }

  /**
   * The SimpleDateFormat pattern of a .NET custom pattern. Parts that SimpleDateFormat cannot write (f, F, y, t,
   * z, K) come as text taken from cal, or, for parsing (cal null), as the nearest pattern letters.
   */
  static String pattern(String format, Calendar cal) {
    StringBuilder p = new StringBuilder();
    for (int i = 0; i < format.length(); ) {
      char ch = format.charAt(i);
      int n = 1;
      while (i + n < format.length() && format.charAt(i + n) == ch) n++;
      if (ch == '\'' || ch == '"') {
        int end = format.indexOf(ch, i + 1);
        if (end < 0) end = format.length();
        p.append(text(format.substring(i + 1, end)));
        i = end + 1;
        continue;
      }
      if (ch == '\\' || ch == '%') {
        if (ch == '\\' && i + 1 < format.length()) p.append(text(format.substring(i + 1, i + 2)));
        i += ch == '\\' ? 2 : 1;
        continue;
      }
      String s;
      switch (ch) {
        case 'd': s = n < 3 ? repeat('d', n) : n == 3 ? "EEE" : "EEEE"; break;
        case 'M': s = repeat('M', Math.min(n, 4)); break;
        case 'h': case 'H': case 'm': case 's': s = repeat(ch, Math.min(n, 2)); break;
        case 'g': s = "G"; break;
        case 'y':
          s = n > 1 ? repeat('y', n) : cal == null ? "yy" : text(Integer.toString(cal.get(Calendar.YEAR) % 100));
          break;
        case 't': s = n > 1 || cal == null ? "a" : text(cal.get(Calendar.AM_PM) == 0 ? "A" : "P"); break;
        case 'f': case 'F':
          if (cal == null) {
            s = repeat('S', n);
            break;
          }
          s = (String.format("%03d", cal.get(Calendar.MILLISECOND)) + "0000").substring(0, Math.min(n, 7));
          if (ch == 'F') s = s.replaceAll("0+$", "");
          if (s.length() == 0 && p.length() > 0 && p.charAt(p.length() - 1) == '.') p.setLength(p.length() - 1);
          s = text(s);
          break;
        case 'z': case 'K':
          int w = ch == 'K' ? 3 : Math.min(n, 3);
          if (cal == null) {
            s = w < 3 ? "X" : "XXX";
            break;
          }
          int off = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 60000;
          int h = Math.abs(off) / 60;
          s = text((off < 0 ? "-" : "+") + (w == 1 ? "" + h : String.format("%02d", h))
              + (w == 3 ? String.format(":%02d", Math.abs(off) % 60) : ""));
          break;
        default: s = Character.isLetter(ch) ? text(repeat(ch, n)) : repeat(ch, n);
      }
      p.append(s);
      i += n;
    }
    return p.toString();
  }

  private static String repeat(char ch, int n) {
    return new String(new char[n]).replace('\0', ch);
  }

  /** Literal text in a SimpleDateFormat pattern. */
  private static String text(String s) {
    return s.length() == 0 ? "" : "'" + s.replace("'", "''") + "'";
  }
}

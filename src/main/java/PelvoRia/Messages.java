package PelvoRia;

import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Message texts with {0}-style arguments, formatted in the language set through LocaleSettings.
 */
public class Messages {
  private static final Pattern ARGUMENT = Pattern.compile("\\{(\\d+)\\}");

  /** The text in the current language; English is the language the texts are written in. */
  public static String localize(String text) {
    return text;
  }

  /** Puts the arguments in place of {0}, {1}, ...; numbers are written as the language writes them. */
  public static String format(String pattern, Object... args) {
    Matcher m = ARGUMENT.matcher(localize(pattern));
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      int i = Integer.parseInt(m.group(1));
      Object arg = args != null && i < args.length ? args[i] : m.group();
      String text = arg instanceof Number ? NumberFormat.getInstance(LocaleSettings.getLocale()).format(arg) : String.valueOf(arg);
      m.appendReplacement(sb, Matcher.quoteReplacement(text));
    }
    return m.appendTail(sb).toString();
  }

  /** The exception of the given kind (its source) with the formatted message. */
  public static LookupException createException(String kind, String pattern, Object[] args) {
    return new LookupException(kind, format(pattern, args));
  }
}

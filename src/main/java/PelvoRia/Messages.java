package PelvoRia;

import java.text.MessageFormat;

/**
 * Message texts with {0}-style arguments, formatted in the language set through LocaleSettings.
 */
public class Messages {

  /** The text in the current language; English is the language the texts are written in. */
  public static String localize(String text) {
    return text;
  }

  public static String format(String pattern, Object... args) {
    return new MessageFormat(localize(pattern), LocaleSettings.getLocale()).format(args);
  }

  /** The exception of the given kind (its source) with the formatted message. */
  public static LookupException createException(String kind, String pattern, Object[] args) {
    return new LookupException(kind, format(pattern, args));
  }
}

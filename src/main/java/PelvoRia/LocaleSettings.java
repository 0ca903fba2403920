package PelvoRia;

import java.util.Locale;

/**
 * The language the driver's messages are formatted in.
 */
public class LocaleSettings {
  private static Locale locale = Locale.ENGLISH;

  public static void setLanguage(String lang) {
    locale = new Locale(lang);
  }

  public static Locale getLocale() {
    return locale;
  }
}

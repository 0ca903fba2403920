/*
 * Parses and answers the driver jar's command line. parse lowercases each argument after removing
 * any leading '-' or '/' characters, and collects the results in ParsedCommandLine.options. run
 * then warns about each option not in the OPTIONS table. Whatever was given, it prints the title,
 * the option table and the driver's connection properties.
 */
package PelvoRia;

import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.util.Properties;

/**
 * The command line of the driver's jar.
 */
public class CommandLine {
  public static final String NODE_ID = "nodeid";
  public static final String BUILD_NUMBER = "build";
  public static final String VERSION = "version";
  public static final String LICENSE = "license";

  /**
   * Each row holds an option name as typed without its prefix, and its help line; run uses it both
   * to recognise options and to print the help.
   */
  private static final String[][] OPTIONS = {
    { VERSION, "Prints the version of the driver." },
    { BUILD_NUMBER, "Prints the build number of the driver." },
    { NODE_ID, "Prints the node id of this machine." },
    { LICENSE, "Installs a license." },
  };

  public static ParsedCommandLine parse(String[] args) {
    ParsedCommandLine cmd = new ParsedCommandLine();
    for (String arg : args) {
      String option = arg;
      while (option.startsWith("-") || option.startsWith("/")) option = option.substring(1);
      cmd.options.add(option.toLowerCase());
    }
    return cmd;
  }

  /** Prints the title, the options and the connection properties of the driver. */
  public static void run(Driver driver, ParsedCommandLine cmd, String title) throws Exception {
    option:
    for (String given : cmd.options) {
      // The labelled continue skips the warning as soon as one known name matches; an unknown
      // option only prints a warning and does not stop the help output below.
      for (String[] known : OPTIONS) if (known[0].equals(given)) continue option;
      System.out.println(Messages.format("Unknown option: {0}", given));
    }
    System.out.println(title);
    System.out.println();
    System.out.println("Options:");
    for (String[] option : OPTIONS) {
      System.out.println(String.format("  -%-10s %s", option[0], option[1]));
    }
    System.out.println();
    System.out.println("Connection properties:");
    // The property list is asked for with an empty URL and empty Properties, so it shows the
    // driver's general set of properties.
    for (DriverPropertyInfo p : driver.getPropertyInfo("", new Properties())) {
      System.out.println(String.format("  %-22s %s", p.name.trim(), p.description));
    }
  }
}

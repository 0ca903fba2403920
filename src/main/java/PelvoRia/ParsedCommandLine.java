package PelvoRia;

import java.util.ArrayList;
import java.util.List;

/**
 * The options given on the command line, without their leading '-' and in lower case.
 */
public class ParsedCommandLine {
  final List<String> options = new ArrayList<String>();

  public boolean has(String option) {
    return options.contains(option);
  }
}

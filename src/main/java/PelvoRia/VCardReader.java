package PelvoRia;

import java.util.ArrayList;

/**
 * Reads vCard text: unfolds folded lines and reports each content line [group.]NAME;PARAM=VALUE:VALUE to the
 * handler, the property first and then its parameters. Parameter names come lowercased, quotes are removed from
 * their values, and a parameter with no '=' (vCard 2.1) is a TYPE.
 */
class VCardReader {
  private final VCardHandler handler;

  VCardReader(VCardHandler handler) {
    this.handler = handler;
  }

  void parse(String text) {
    for (String line : text.replaceAll("(\r\n|\r|\n)[ \t]", "").split("\r\n|\r|\n")) {
      ArrayList<String> parts = new ArrayList<String>();
      boolean quoted = false;
      int start = 0, i = 0;
      for (; i < line.length(); i++) {
        char ch = line.charAt(i);
        if (ch == '"') {
          quoted = !quoted;
        } else if (!quoted && (ch == ';' || ch == ':')) {
          parts.add(line.substring(start, i));
          start = i + 1;
          if (ch == ':') break;
        }
      }
      if (i == line.length()) continue;
      handler.onProperty(parts.get(0).substring(parts.get(0).indexOf('.') + 1), line.substring(i + 1));
      for (String p : parts.subList(1, parts.size())) {
        int eq = p.indexOf('=');
        handler.onParameter(eq < 0 ? "type" : p.substring(0, eq).toLowerCase(), p.substring(eq + 1).replace("\"", ""));
      }
    }
  }
}

package PelvoRia;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The base of the streaming XML processors. ac() reads the input with StAX and calls the per-node callback with
 * each node's markup, tracking the depth and the XPath of the current element; in COPY mode that callback writes
 * the markup through the output callback. Log lines go to the log target at their level (1 info, 3 verbose).
 */
abstract class glc {
  /** The node kinds given to the callbacks. */
  static final int OTHER = 1, START = 2, END = 3;
  /** The mode in which every node is written to the output. */
  static final int COPY = 2;

  private final Object lock;
  private Log log;
  private InputStream input;
  private List<String> xPaths = Collections.emptyList();
  private int mode, depth;
  private final StringBuilder path = new StringBuilder();
  private final Match match = new Match();

  /** The owner, when given, receives the info lines. */
  glc(Logger2 owner, Object lock) {
    this.lock = lock;
    setLog(owner, 1);
  }

  /** Where the log lines up to the given level go; null for none. */
  void setLog(Logger2 logger, int level) {
    log = logger == null ? null : new Log(logger, level);
  }

  void setInput(InputStream input) {
    this.input = input;
  }

  /** Sets the XPaths, comma-separated, that the current element is matched against. */
  void N(String xPaths) {
    this.xPaths = Arrays.asList(xPaths.split(","));
  }

  /** Sets the processing mode. */
  void i(int mode) {
    this.mode = mode;
  }

  void l(String line) {
    log(1, line);
  }

  void m(String line) {
    log(3, line);
  }

  private void log(int level, String line) {
    if (log != null && level <= log.level) {
      log.logger.log(level, line);
    }
  }

  String d(String fmt, String arg0) {
    return Messages.format(fmt, arg0);
  }

  String a(String fmt, String arg0, String arg1) {
    return Messages.format(fmt, arg0, arg1);
  }

  /** Reports progress: a count of the given kind. */
  void a(long count, int kind) {
    log(3, "Progress: " + count + " (" + kind + ")");
  }

  /** The depth of the current element: 1 for the document element. */
  int af() {
    return depth;
  }

  /** The XPath of the current element, such as /a/b. */
  String ae() {
    return path.toString();
  }

  Match ag() {
    return match;
  }

  /** The log target, or null. */
  Log p() {
    return log;
  }

  /** Processes the whole input. */
  void ac() {
    synchronized (lock) {
      depth = 0;
      path.setLength(0);
      try {
        XMLInputFactory f = XMLInputFactory.newInstance();
        f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLStreamReader r = f.createXMLStreamReader(input);
        if (r.getVersion() != null) {
          a(OTHER, "<?xml version=\"" + r.getVersion() + "\"?>", null, null, null);
        }
        while (r.hasNext()) {
          node(r, r.next());
        }
        r.close();
      } catch (XMLStreamException e) {
        throw new IllegalArgumentException("Invalid XML: " + e.getMessage(), e);
      }
    }
  }

  private void node(XMLStreamReader r, int event) {
    boolean element = event == XMLStreamConstants.START_ELEMENT || event == XMLStreamConstants.END_ELEMENT;
    String qName = element ? name(r.getPrefix(), r.getLocalName()) : null;
    switch (event) {
      case XMLStreamConstants.START_ELEMENT:
        StringBuilder sb = new StringBuilder("<").append(qName);
        for (int i = 0; i < r.getNamespaceCount(); i++) {
          attribute(sb, name("xmlns", r.getNamespacePrefix(i)), r.getNamespaceURI(i));
        }
        for (int i = 0; i < r.getAttributeCount(); i++) {
          attribute(sb, name(r.getAttributePrefix(i), r.getAttributeLocalName(i)), r.getAttributeValue(i));
        }
        depth++;
        path.append('/').append(qName);
        a(START, sb.append('>').toString(), qName, r.getNamespaceURI(), null);
        break;
      case XMLStreamConstants.END_ELEMENT:
        a(END, "</" + qName + ">", qName, r.getNamespaceURI(), null);
        depth--;
        path.setLength(path.lastIndexOf("/"));
        break;
      case XMLStreamConstants.CHARACTERS:
      case XMLStreamConstants.SPACE:
      case XMLStreamConstants.CDATA:
        a(OTHER, escape(r.getText(), false), null, null, r.getText());
        break;
      case XMLStreamConstants.COMMENT:
        a(OTHER, "<!--" + r.getText() + "-->", null, null, r.getText());
        break;
      case XMLStreamConstants.PROCESSING_INSTRUCTION:
        String data = r.getPIData() == null || r.getPIData().isEmpty() ? "" : " " + r.getPIData();
        a(OTHER, "<?" + r.getPITarget() + data + "?>", r.getPITarget(), null, r.getPIData());
        break;
      case XMLStreamConstants.DTD:
        a(OTHER, r.getText(), null, null, r.getText());
        break;
      case XMLStreamConstants.END_DOCUMENT:
        b();
        break;
      default:
        break;
    }
  }

  private static String name(String prefix, String local) {
    return prefix == null || prefix.isEmpty() ? local : local == null || local.isEmpty() ? prefix : prefix + ":" + local;
  }

  private static void attribute(StringBuilder sb, String name, String value) {
    sb.append(' ').append(name).append("=\"").append(escape(value, true)).append('"');
  }

  static String escape(String s, boolean attribute) {
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray()) {
      sb.append(c == '&' ? "&amp;" : c == '<' ? "&lt;" : c == '>' ? "&gt;" : attribute && c == '"' ? "&quot;"
          : String.valueOf(c));
    }
    return sb.toString();
  }

  /**
   * The per-node callback: the node kind, its markup, its name, its namespace and its text. In COPY mode the
   * markup is written to the output.
   */
  protected void a(int kind, String markup, String name, String namespace, String text) {
    if (mode == COPY) {
      a(kind, markup);
    }
  }

  /** The end callback, at the end of the document: closes the input. */
  protected void b() {
    try {
      input.close();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The output callback: writes a string of the given node kind. */
  protected abstract void a(int kind, String s);

  /** Whether the current element's XPath is one of the XPaths set by N. */
  class Match {
    boolean c() {
      return xPaths.contains(ae());
    }
  }

  /** A log target: where the lines go and the highest level written. */
  static class Log {
    final Logger2 logger;
    final int level;

    Log(Logger2 logger, int level) {
      this.logger = logger;
      this.level = level;
    }

    int K() {
      return level;
    }
  }
}

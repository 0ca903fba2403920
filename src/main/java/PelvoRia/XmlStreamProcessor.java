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
 * The base of the streaming XML processors. process() reads the input with StAX and calls the per-node callback with
 * each node's markup, tracking the depth and the XPath of the current element; in COPY mode that callback writes
 * the markup through the output callback. Log lines go to the log target at their level (1 info, 3 verbose).
 */
abstract class XmlStreamProcessor {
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
  XmlStreamProcessor(Logger2 owner, Object lock) {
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
  void setXPaths(String xPaths) {
    this.xPaths = Arrays.asList(xPaths.split(","));
  }

  /** Sets the processing mode. */
  void setMode(int mode) {
    this.mode = mode;
  }

  void logInfo(String line) {
    log(1, line);
  }

  void logVerbose(String line) {
    log(3, line);
  }

  private void log(int level, String line) {
    if (log != null && level <= log.level) {
      log.logger.log(level, line);
    }
  }

  String format(String fmt, String arg0) {
    return Messages.format(fmt, arg0);
  }

  String format(String fmt, String arg0, String arg1) {
    return Messages.format(fmt, arg0, arg1);
  }

  /** Reports progress: a count of the given kind. */
  void progress(long count, int kind) {
    log(3, "Progress: " + count + " (" + kind + ")");
  }

  /** The depth of the current element: 1 for the document element. */
  int getDepth() {
    return depth;
  }

  /** The XPath of the current element, such as /a/b. */
  String getXPath() {
    return path.toString();
  }

  Match getMatch() {
    return match;
  }

  /** The log target, or null. */
  Log getLog() {
    return log;
  }

  /** Processes the whole input. */
  void process() {
    synchronized (lock) {
      depth = 0;
      path.setLength(0);
      try {
        XMLInputFactory f = XMLInputFactory.newInstance();
        f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLStreamReader r = f.createXMLStreamReader(input);
        if (r.getVersion() != null) {
          onNode(OTHER, "<?xml version=\"" + r.getVersion() + "\"?>", null, null, null);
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
        onNode(START, sb.append('>').toString(), qName, r.getNamespaceURI(), null);
        break;
      case XMLStreamConstants.END_ELEMENT:
        onNode(END, "</" + qName + ">", qName, r.getNamespaceURI(), null);
        depth--;
        path.setLength(path.lastIndexOf("/"));
        break;
      case XMLStreamConstants.CHARACTERS:
      case XMLStreamConstants.SPACE:
      case XMLStreamConstants.CDATA:
        onNode(OTHER, escape(r.getText(), false), null, null, r.getText());
        break;
      case XMLStreamConstants.COMMENT:
        onNode(OTHER, "<!--" + r.getText() + "-->", null, null, r.getText());
        break;
      case XMLStreamConstants.PROCESSING_INSTRUCTION:
        String data = r.getPIData() == null || r.getPIData().isEmpty() ? "" : " " + r.getPIData();
        onNode(OTHER, "<?" + r.getPITarget() + data + "?>", r.getPITarget(), null, r.getPIData());
        break;
      case XMLStreamConstants.DTD:
        onNode(OTHER, r.getText(), null, null, r.getText());
        break;
      case XMLStreamConstants.END_DOCUMENT:
        onEnd();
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
  protected void onNode(int kind, String markup, String name, String namespace, String text) {
    if (mode == COPY) {
      write(kind, markup);
    }
  }

  /** The end callback, at the end of the document: closes the input. */
  protected void onEnd() {
    try {
      input.close();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** The output callback: writes a string of the given node kind. */
  protected abstract void write(int kind, String s);

  /** Whether the current element's XPath is one of the XPaths set by setXPaths. */
  class Match {
    boolean matches() {
      return xPaths.contains(getXPath());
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

    int getLevel() {
      return level;
    }
  }
}

package PelvoRia;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the table and procedure scripts: rsb:info (columns, inputs with defaults, outputs),
 * rsb:set, rsb:call, rsb:push and the rsb:script branch of the method. Tags are read by a tolerant
 * scanner: attribute values may be double-quoted, single-quoted or bare.
 */
public class ScriptRunner {
  private static final Pattern ATTR = Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"']+))");
  private static final Pattern REF = Pattern.compile("\\[([\\w.]+)\\]");

  /** One tag of a script, with its attributes (names ignore case) and the tags inside it. */
  public static class Node {
    public final String tag;
    public final TreeMap<String, String> attrs = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
    public final List<Node> children = new ArrayList<Node>();

    Node(String tag) {
      this.tag = tag;
    }

    public String attr(String name) {
      return attrs.get(name);
    }

    /** The tags of a name inside rsb:info (attr, input or output). */
    public List<Node> info(String tag) {
      List<Node> found = new ArrayList<Node>();
      collect(tag, false, found);
      return found;
    }

    private void collect(String name, boolean inInfo, List<Node> found) {
      for (Node n : children) {
        if (inInfo && n.tag.equalsIgnoreCase(name)) found.add(n);
        n.collect(name, inInfo || n.tag.equalsIgnoreCase("rsb:info"), found);
      }
    }
  }

  private final ProviderConnection connection;
  private final String method;
  private final TreeMap<String, ResultItem> items = new TreeMap<String, ResultItem>(String.CASE_INSENSITIVE_ORDER);
  private final List<ResultItem> results = new ArrayList<ResultItem>();
  private ResultItem current = new ResultItem();

  private ScriptRunner(ProviderConnection connection, String method) {
    this.connection = connection;
    this.method = method;
  }

  /** Parses script text into its tags, under a root node. */
  public static Node parse(String text) {
    Node root = new Node("");
    Deque<Node> open = new ArrayDeque<Node>();
    open.push(root);
    int at = 0;
    while ((at = text.indexOf('<', at)) >= 0) {
      if (text.startsWith("<!--", at)) {
        at = text.indexOf("-->", at);
        if (at < 0) break;
        continue;
      }
      int end = at + 1;
      for (char quote = 0; end < text.length() && (quote != 0 || text.charAt(end) != '>'); end++) {
        char c = text.charAt(end);
        if (quote == 0 && (c == '"' || c == '\'')) quote = c;
        else if (c == quote) quote = 0;
      }
      String body = text.substring(at + 1, Math.min(end, text.length())).trim();
      at = end;
      if (body.startsWith("/")) {
        // a closing tag closes the open tag of its name and those inside it; a stray one is skipped
        for (Node n : open) {
          if (n != root && n.tag.equalsIgnoreCase(body.substring(1).trim())) {
            while (open.pop() != n) continue;
            break;
          }
        }
        continue;
      }
      if (body.startsWith("?") || body.startsWith("!") || body.length() == 0) continue;
      boolean closed = body.endsWith("/");
      if (closed) body = body.substring(0, body.length() - 1);
      String[] parts = body.split("\\s+", 2);
      Node node = new Node(parts[0]);
      Matcher m = ATTR.matcher(parts.length > 1 ? parts[1] : "");
      while (m.find()) {
        String value = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
        node.attrs.put(m.group(1), value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"));
      }
      open.peek().children.add(node);
      if (!closed) open.push(node);
    }
    return root;
  }

  /** The script of a name (with its extension): a file of the Location folder first, then the built-in one. */
  public static String find(ProviderConnection connection, String fileName) throws LookupException {
    String location = connection.getProperty("Location");
    File[] files = StringUtil.isNullOrEmpty(location) ? null : new File(location).listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      if (!new ResourceLocator("", files[i].getName(), location).matches(fileName) || !files[i].isFile()) continue;
      try {
        return new String(Files.readAllBytes(files[i].toPath()), "UTF-8");
      } catch (IOException ex) {
        throw new LookupException(fileName, BaseException.describe(ex));
      }
    }
    return SchemaRegistry.getDefault().getResource(fileName);
  }

  /**
   * Runs a script for a method (SELECT or GET, INSERT or POST, UPDATE or MERGE, DELETE) with the
   * input item, after filling in the defaults of its inputs; returns the items it pushed.
   */
  public static List<ResultItem> run(Node script, String method, ResultItem input, ProviderConnection connection) throws LookupException {
    String m = StringUtil.defaultIfNull(method, "GET").toUpperCase();
    m = m.equals("SELECT") ? "GET" : m.equals("INSERT") ? "POST" : m.equals("UPDATE") ? "MERGE" : m;
    for (Node in : script.info("input")) {
      String name = in.attr("name");
      if (name != null && !name.equals("*") && in.attr("default") != null && input.getValueCount(name) == 0) input.setValue(name, in.attr("default"));
    }
    ScriptRunner runner = new ScriptRunner(connection, m);
    runner.items.put("_input", input);
    runner.exec(script);
    return runner.results;
  }

  private ResultItem item(String name) {
    if (!items.containsKey(name)) items.put(name, new ResultItem());
    return items.get(name);
  }

  private void exec(Node parent) throws LookupException {
    for (final Node n : parent.children) {
      String tag = n.tag.toLowerCase();
      if (tag.equals("rsb:script")) {
        if (n.attr("method") == null || n.attr("method").equalsIgnoreCase(method)) exec(n);
      } else if (tag.equals("rsb:set")) {
        String attr = StringUtil.defaultIfNull(n.attr("attr"), "");
        int dot = attr.lastIndexOf('.');
        item(dot < 0 ? "_input" : attr.substring(0, dot)).setValue(attr.substring(dot + 1), substitute(n.attr("value")));
      } else if (tag.equals("rsb:call")) {
        call(n.attr("op"), n.attr("in"), item -> {
          if (n.attr("out") != null) items.put(n.attr("out"), item);
          ResultItem outer = current;
          current = item;
          try {
            exec(n);
          } finally {
            current = outer;
          }
        });
      } else if (tag.equals("rsb:push")) {
        if (n.attr("op") != null) call(n.attr("op"), n.attr("input"), results::add);
        else results.add(n.attr("item") != null ? item(n.attr("item")) : current);
      }
    }
  }

  private void call(String op, String input, RecordReceiver receiver) throws LookupException {
    Operation operation = ServiceNowOperation.create(op);
    operation.executeRequest(new OperationContext(connection, item(input == null ? "_input" : input), receiver));
  }

  /** Replaces [item.name] (or [name] of the input) by its value; _connection names a property. */
  private String substitute(String value) {
    if (value == null) return null;
    Matcher m = REF.matcher(value);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      String ref = m.group(1);
      int dot = ref.lastIndexOf('.');
      String item = dot < 0 ? "_input" : ref.substring(0, dot), name = ref.substring(dot + 1);
      String v = item.equalsIgnoreCase("_connection") ? connection.getProperty(name) : item(item).getValue(name);
      m.appendReplacement(sb, Matcher.quoteReplacement(StringUtil.defaultIfNull(v, "")));
    }
    return m.appendTail(sb).toString();
  }
}

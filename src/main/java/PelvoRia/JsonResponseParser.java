package PelvoRia;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a JSON response into records. A path such as "/json/result" names the document root
 * ("json") and then its members; an array there gives one record per element, an object one
 * record. Each record becomes the context's item and the listener is called for it.
 */
public class JsonResponseParser {
  /** Flattens nested objects into their fields, "a":{"link":..} giving a_link; else they stay JSON text. */
  public boolean parseNested;
  private final OperationContext context;
  private ResponseListener listener;
  private boolean validate = true;
  private boolean joinMode;
  private String format = "json";
  private String text;
  private int pos;

  public JsonResponseParser(OperationContext context) {
    this.context = context;
  }

  public void setListener(ResponseListener listener) {
    this.listener = listener;
  }

  /** When set, text after the JSON value is an error; otherwise it is ignored. */
  public void setValidate(boolean validate) {
    this.validate = validate;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  /** Records are handed on once the whole body has been read, so both modes give the same calls. */
  public void setStreaming(boolean streaming) {
  }

  /** Records are made as JoinableResultItem. */
  public void setJoinMode(boolean joinMode) {
    this.joinMode = joinMode;
  }

  /** Parses a body whose root value is the one record (a root array gives one per element). */
  public void parse(String body) throws LookupException {
    parse(body, new Hashtable(), new ArrayList(), true);
  }

  /**
   * Parses the body and hands on the records at each path (none: the root). headerElements maps a
   * name to a path whose value is added to every record. rootNamed says the first step of a path
   * names the document root.
   */
  public void parse(String body, Hashtable headerElements, ArrayList paths, boolean rootNamed) throws LookupException {
    if (!"json".equalsIgnoreCase(format)) throw new LookupException("JsonResponseParser", "The format " + format + " is not supported.");
    if (body == null || body.trim().length() == 0) return;
    Object doc = read(body, validate);
    List<String> all = new ArrayList<String>(paths);
    if (all.isEmpty()) all.add("");
    for (String path : all) {
      Object node = select(doc, path, rootNamed);
      List<?> records = node instanceof List ? (List<?>) node : node == null ? new ArrayList<Object>() : java.util.Collections.singletonList(node);
      for (Object record : records) {
        ResultItem item = joinMode ? new JoinableResultItem() : new ResultItem();
        flatten(item, record instanceof Map ? "" : path.substring(path.lastIndexOf('/') + 1), record);
        for (Object e : headerElements.entrySet()) {
          Map.Entry h = (Map.Entry) e;
          flatten(item, (String) h.getKey(), select(doc, (String) h.getValue(), rootNamed));
        }
        context.setItem(item);
        if (listener != null) listener.processResponse(context);
      }
    }
  }

  private static Object select(Object doc, String path, boolean rootNamed) {
    boolean root = rootNamed;
    for (String step : StringUtil.splitList(path, true, "/")) {
      if (root) {
        root = false;
      } else {
        doc = doc instanceof Map ? ((Map<?, ?>) doc).get(step) : null;
      }
    }
    return doc;
  }

  private void flatten(ResultItem item, String name, Object value) {
    if (value instanceof Map && (parseNested || name.length() == 0)) {
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        flatten(item, name.length() == 0 ? (String) e.getKey() : name + "_" + e.getKey(), e.getValue());
      }
    } else if (value instanceof List && parseNested) {
      for (Object element : (List<?>) value) flatten(item, name, element);
    } else {
      item.addValue(name, value instanceof Map || value instanceof List ? write(value) : text(value));
    }
  }

  private static String text(Object value) {
    return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value == null ? null : value.toString();
  }

  /** The JSON text of a parsed value. */
  static String write(Object value) {
    if (value instanceof String) return StringUtil.quote((String) value);
    if (!(value instanceof Map || value instanceof List)) return String.valueOf(text(value));
    boolean map = value instanceof Map;
    StringBuilder sb = new StringBuilder(map ? "{" : "[");
    for (Object e : map ? ((Map<?, ?>) value).entrySet() : (List<?>) value) {
      if (sb.length() > 1) sb.append(',');
      sb.append(map ? StringUtil.quote((String) ((Map.Entry<?, ?>) e).getKey()) + ":" + write(((Map.Entry<?, ?>) e).getValue()) : write(e));
    }
    return sb.append(map ? '}' : ']').toString();
  }

  /** Parses JSON text: objects as maps, arrays as lists, numbers as BigDecimal. */
  static Object read(String body, boolean strict) throws LookupException {
    JsonResponseParser p = new JsonResponseParser(null);
    p.text = body;
    Object value = p.value();
    p.skip();
    if (strict && p.pos < body.length()) throw p.error();
    return value;
  }

  private LookupException error() {
    return new LookupException("JsonResponseParser", "Invalid JSON at position " + pos + ".");
  }

  private void skip() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
  }

  private boolean next(char c) {
    skip();
    if (pos < text.length() && text.charAt(pos) == c) {
      pos++;
      return true;
    }
    return false;
  }

  private Object value() throws LookupException {
    skip();
    if (pos >= text.length()) throw error();
    char c = text.charAt(pos);
    if (next('{')) {
      Map<String, Object> map = new LinkedHashMap<String, Object>();
      if (next('}')) return map;
      do {
        skip();
        String key = string();
        if (!next(':')) throw error();
        map.put(key, value());
      } while (next(','));
      if (!next('}')) throw error();
      return map;
    }
    if (next('[')) {
      List<Object> list = new ArrayList<Object>();
      if (next(']')) return list;
      do list.add(value()); while (next(','));
      if (!next(']')) throw error();
      return list;
    }
    if (c == '"') return string();
    for (String word : new String[] { "true", "false", "null" }) {
      if (text.startsWith(word, pos)) {
        pos += word.length();
        return word.equals("null") ? null : Boolean.valueOf(word);
      }
    }
    int start = pos;
    while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) pos++;
    try {
      return new BigDecimal(text.substring(start, pos));
    } catch (NumberFormatException e) {
      pos = start;
      throw error();
    }
  }

  private String string() throws LookupException {
    if (pos >= text.length() || text.charAt(pos) != '"') throw error();
    StringBuilder sb = new StringBuilder();
    for (pos++; pos < text.length(); pos++) {
      char c = text.charAt(pos);
      if (c == '"') {
        pos++;
        return sb.toString();
      }
      if (c == '\\' && ++pos < text.length()) {
        c = text.charAt(pos);
        int at = "bfnrt".indexOf(c);
        if (c == 'u' && pos + 4 < text.length()) {
          c = (char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16);
          pos += 4;
        } else if (at >= 0) {
          c = "\b\f\n\r\t".charAt(at);
        }
      }
      sb.append(c);
    }
    throw error();
  }
}

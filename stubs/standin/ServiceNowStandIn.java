/* Stand-in for a ServiceNow instance, used by the tests and tries: Table API, sys_db_object, sys_dictionary and
 * /oauth_token.do over its own small in-memory data. Account: user admin/admin, client standin-client/standin-secret. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ServiceNowStandIn implements HttpHandler {
  public static final String USER = "admin", PASSWORD = "admin", CLIENT_ID = "standin-client", CLIENT_SECRET = "standin-secret";
  public static final int EXPIRES_IN = 1799;
  static final String API = "/api/now/table/", NUMBER = "-?\\d+(\\.\\d+)?";

  private final String root;
  /** Per table: its parent (null for none), its number prefix, and its own columns as {internal type, referenced table}. */
  private final Map<String, String> parents = new HashMap<String, String>(), prefixes = new HashMap<String, String>();
  private final Map<String, Map<String, String[]>> columns = new LinkedHashMap<String, Map<String, String[]>>();
  /** Every row by sys_id; sys_class_name holds the table the row was created in. */
  private final Map<String, Map<String, String>> rows = new LinkedHashMap<String, Map<String, String>>();
  private final Map<String, Integer> numbers = new HashMap<String, Integer>();
  private final Map<String, Long> accessTokens = new HashMap<String, Long>();
  private final Set<String> refreshTokens = new HashSet<String>();
  private final SecureRandom random = new SecureRandom();
  private int ids;

  public static void main(String[] args) throws IOException {
    HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
    System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }

  /** Starts an instance with fresh data on 127.0.0.1; port 0 takes a free port (server.getAddress().getPort()). */
  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", new ServiceNowStandIn("http://127.0.0.1:" + server.getAddress().getPort()));
    server.start();
    return server;
  }

  public static void stop(HttpServer server) {
    server.stop(0);
  }

  ServiceNowStandIn(String root) {
    this.root = root;
    table("task", null, "TASK", "sys_id GUID,number string,short_description string,state integer,priority integer,"
      + "opened_at glide_date_time,opened_by reference sys_user,sys_class_name sys_class_name");
    table("incident", "task", "INC", "caller_id reference sys_user,category string,u_value reference sys_user");
    table("problem", "task", "PRB", "known_error boolean");
    table("sys_user", null, null, "sys_id GUID,user_name string,name string,email string,active boolean");
    table("sys_db_object", null, null, "sys_id GUID,name string,super_class reference sys_db_object");
    table("sys_dictionary", null, null, "sys_id GUID,name string,element string,internal_type reference sys_glide_object,"
      + "reference reference sys_db_object");
    Map<String, String> objects = new HashMap<String, String>();
    for (String t : columns.keySet()) {
      String parent = parents.get(t);
      objects.put(t, insert("sys_db_object", kv("name", t, "super_class", parent == null ? "" : objects.get(parent))).get("sys_id"));
      insert("sys_dictionary", kv("name", t, "element", "", "internal_type", "collection"));
      for (Map.Entry<String, String[]> c : columns.get(t).entrySet()) {
        insert("sys_dictionary", kv("name", t, "element", c.getKey(), "internal_type", c.getValue()[0], "reference", c.getValue()[1]));
      }
    }
    String admin = user("admin", "System Administrator", "true"), ada = user("ada.park", "Ada Park", "true");
    user("ben.ortiz", "Ben Ortiz", "false");
    insert("task", kv("short_description", "Order new badges", "state", "1", "priority", "3", "opened_at", "2024-03-01 08:00:00"));
    incident("Email server unreachable", "2", "1", "network", ada, "2024-03-04 09:15:00", admin);
    incident("Laptop battery swollen", "1", "3", "hardware", admin, "2024-03-05 10:00:00", admin);
    incident("VPN drops every hour", "2", "2", "network", ada, "2024-03-06 11:30:00", ada);
    incident("Request for a second monitor", "6", "5", "inquiry", "", "2024-03-07 14:45:00", ada);
    incident("Payroll app shows wrong totals", "7", "4", "software", admin, "2024-03-08 16:20:00", "");
    insert("problem", kv("short_description", "Mail relay certificate expired", "state", "2", "priority", "2", "known_error", "true",
      "opened_at", "2024-03-04 12:00:00"));
    insert("problem", kv("short_description", "VPN concentrator memory leak", "state", "1", "priority", "4", "known_error", "false",
      "opened_at", "2024-03-06 15:00:00"));
  }

  private void table(String name, String parent, String prefix, String spec) {
    Map<String, String[]> own = new LinkedHashMap<String, String[]>();
    for (String column : spec.split(",")) {
      String[] p = column.split(" ");
      own.put(p[0], new String[] {p[1], p.length > 2 ? p[2] : null});
    }
    columns.put(name, own);
    parents.put(name, parent);
    prefixes.put(name, prefix);
  }

  private String user(String userName, String name, String active) {
    return insert("sys_user", kv("user_name", userName, "name", name, "email", userName + "@example.com", "active", active)).get("sys_id");
  }

  private void incident(String text, String state, String priority, String category, String caller, String opened, String by) {
    insert("incident", kv("short_description", text, "state", state, "priority", priority, "category", category, "caller_id", caller,
      "opened_at", opened, "opened_by", by));
  }

  /** The columns of a table and of its parents, the parents' first; empty for an unknown table. */
  private Map<String, String[]> all(String t) {
    Map<String, String[]> m = new LinkedHashMap<String, String[]>();
    if (columns.containsKey(t)) {
      m.putAll(all(parents.get(t)));
      m.putAll(columns.get(t));
    }
    return m;
  }

  /** A row of table t or of a table extending it. */
  private Map<String, String> find(String t, String id) {
    Map<String, String> r = rows.get(id);
    for (String c = r == null ? null : r.get("sys_class_name"); c != null; c = parents.get(c)) {
      if (c.equals(t)) {
        return r;
      }
    }
    return null;
  }

  private Map<String, String> insert(String t, Map<String, Object> values) {
    Map<String, String> r = new LinkedHashMap<String, String>();
    for (String c : all(t).keySet()) {
      r.put(c, "");
    }
    set(r, values);
    r.put("sys_id", UUID.nameUUIDFromBytes(("row" + ++ids).getBytes()).toString().replace("-", ""));
    r.put("sys_class_name", t);
    if (prefixes.get(t) != null && r.get("number").isEmpty()) {
      numbers.put(t, numbers.containsKey(t) ? numbers.get(t) + 1 : 10001);
      r.put("number", prefixes.get(t) + String.format("%07d", numbers.get(t)));
    }
    rows.put(r.get("sys_id"), r);
    return r;
  }

  /** Sets the given columns the row has; a reference may come as {"value": id}. */
  private static void set(Map<String, String> r, Map<String, Object> values) {
    for (Map.Entry<String, Object> e : values.entrySet()) {
      Object v = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get("value") : e.getValue();
      if (r.containsKey(e.getKey()) && !e.getKey().equals("sys_id") && !e.getKey().equals("sys_class_name")) {
        r.put(e.getKey(), v == null ? "" : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString());
      }
    }
  }

  /** The value of a column or dot-walked path; rendered, a reference becomes {link, value}. */
  private Object value(String t, Map<String, String> r, String path, boolean render) {
    int dot = path.indexOf('.');
    String name = dot < 0 ? path : path.substring(0, dot);
    String[] column = all(t).get(name);
    String ref = column == null ? null : column[1], v = r == null || r.get(name) == null ? "" : r.get(name);
    if (dot >= 0) {
      return value(ref, ref == null ? null : find(ref, v), path.substring(dot + 1), render);
    }
    return render && ref != null && !v.isEmpty() ? kv("link", root + API + ref + "/" + v, "value", v) : v;
  }

  private Map<String, Object> record(String t, Map<String, String> r, String fields) {
    Map<String, Object> m = new LinkedHashMap<String, Object>();
    Map<String, String[]> known = all(t);
    for (String f : fields == null || fields.trim().isEmpty() ? known.keySet() : Arrays.asList(fields.split(","))) {
      if (known.containsKey(f.trim().split("\\.")[0])) {
        m.put(f.trim(), value(t, r, f.trim(), true));
      }
    }
    return m;
  }

  /** The rows of t that match an encoded query: "^" joins AND terms, "^OR" joins a term to the one before it. */
  private List<Map<String, String>> select(final String t, String query) {
    List<List<String[]>> and = new ArrayList<List<String[]>>();
    final List<String> order = new ArrayList<String>();
    for (String term : query == null ? new String[0] : query.split("\\^")) {
      if (term.startsWith("ORDERBYDESC")) {
        order.add("-" + term.substring(11));
      } else if (term.startsWith("ORDERBY")) {
        order.add("+" + term.substring(7));
      } else {
        boolean or = term.startsWith("OR") && !and.isEmpty();
        String[] c = condition(or ? term.substring(2) : term);
        if (c != null) {
          if (!or) {
            and.add(new ArrayList<String[]>());
          }
          and.get(and.size() - 1).add(c);
        }
      }
    }
    List<Map<String, String>> out = new ArrayList<Map<String, String>>();
    for (Map<String, String> r : rows.values()) {
      boolean match = find(t, r.get("sys_id")) != null;
      for (List<String[]> any : and) {
        boolean hit = false;
        for (String[] c : any) {
          int d = compare((String) value(t, r, c[0], false), c[2]);
          hit |= c[1].equals("=") ? d == 0 : c[1].equals("!=") ? d != 0 : c[1].equals("<") ? d < 0 : c[1].equals("<=") ? d <= 0
            : c[1].equals(">") ? d > 0 : d >= 0;
        }
        match &= hit;
      }
      if (match) {
        out.add(r);
      }
    }
    Collections.sort(out, (a, b) -> {
      for (String o : order) {
        int d = compare((String) value(t, a, o.substring(1), false), (String) value(t, b, o.substring(1), false));
        if (d != 0) {
          return o.charAt(0) == '-' ? -d : d;
        }
      }
      return 0;
    });
    return out;
  }

  /** Splits "field<op>value" into {field, op, value}; null when it holds no operator. */
  private static String[] condition(String term) {
    int i = 0;
    while (i < term.length() && "=!<>".indexOf(term.charAt(i)) < 0) {
      i++;
    }
    // Only these six comparison operators are recognised; a term using ServiceNow's other
    // operators, such as LIKE, STARTSWITH or IN, has none of them, so condition returns null and
    // the term is dropped and filters nothing in this stub, unlike ServiceNow, which applies those
    // operators.
    for (String op : new String[] {"!=", "<=", ">=", "=", "<", ">"}) {
      if (i > 0 && term.startsWith(op, i)) {
        return new String[] {term.substring(0, i), op, term.substring(i + op.length())};
      }
    }
    return null;
  }

  /** Compares as numbers when both sides are numbers, else as text. */
  private static int compare(String a, String b) {
    return a.matches(NUMBER) && b.matches(NUMBER) ? new BigDecimal(a).compareTo(new BigDecimal(b)) : a.compareTo(b);
  }

  @Override
  public void handle(HttpExchange ex) throws IOException {
    try {
      route(ex);
    } catch (Fail f) {
      send(ex, f.code, f.body);
    } catch (RuntimeException e) {
      send(ex, 500, fail(500, "Internal error", String.valueOf(e)).body);
    }
  }

  private void route(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
    String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
    if (method.equals("POST") && override != null) method = override.toUpperCase();
    if (path.equals("/oauth_token.do") && method.equals("POST")) {
      token(ex, form(read(ex)));
      return;
    }
    if (!path.startsWith(API)) {
      throw fail(400, "Requested URI does not represent any resource", path);
    }
    // Only a Bearer token issued by /oauth_token.do is accepted; basic authentication, which the
    // ServiceNow REST API also takes, gets 401 in this stub.
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    Long until = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
    if (until == null || until < System.currentTimeMillis()) {
      throw fail(401, "User Not Authenticated", "Required to provide Auth information");
    }
    String[] p = path.substring(API.length()).split("/");
    String t = p[0], id = p.length > 1 ? p[1] : null;
    if (!columns.containsKey(t)) {
      throw fail(400, "Invalid table " + t, "");
    }
    // Only sysparm_fields, sysparm_query, sysparm_offset and sysparm_limit are read;
    // sysparm_display_value and sysparm_exclude_reference_link are ignored in this stub, while
    // ServiceNow returns display values or leaves out reference links when they are set.
    Map<String, String> q = form(ex.getRequestURI().getRawQuery());
    String fields = q.get("sysparm_fields");
    if (id == null && method.equals("GET")) {
      List<Map<String, String>> found = select(t, q.get("sysparm_query"));
      int offset = Math.max(0, number(q.get("sysparm_offset"), 0)), limit = number(q.get("sysparm_limit"), Integer.MAX_VALUE);
      List<Object> result = new ArrayList<Object>();
      for (int i = offset; i < found.size() && i - offset < limit; i++) {
        result.add(record(t, found.get(i), fields));
      }
      ex.getResponseHeaders().set("X-Total-Count", String.valueOf(found.size()));
      send(ex, 200, kv("result", result));
    } else if (id == null && method.equals("POST")) {
      send(ex, 201, kv("result", record(t, insert(t, object(ex)), fields)));
    } else if (id == null || !Arrays.asList("GET", "PATCH", "PUT", "DELETE").contains(method)) {
      throw fail(405, "Method not Supported", method + " is not supported for this resource");
    } else {
      Map<String, String> r = find(t, id);
      if (r == null) {
        throw fail(404, "No Record found", "Record doesn't exist or ACL restricts the record retrieval");
      }
      if (method.equals("DELETE")) {
        rows.remove(id);
        send(ex, 204, null);
        return;
      }
      if (!method.equals("GET")) {
        set(r, object(ex));
      }
      send(ex, 200, kv("result", record(t, r, fields)));
    }
  }

  /** The password and refresh_token grants; a refresh keeps the refresh token and issues a new access token. */
  private void token(HttpExchange ex, Map<String, String> f) throws IOException {
    String grant = f.get("grant_type"), refresh = f.get("refresh_token");
    boolean client = CLIENT_ID.equals(f.get("client_id")) && CLIENT_SECRET.equals(f.get("client_secret"));
    if ("password".equals(grant) && client && USER.equals(f.get("username")) && PASSWORD.equals(f.get("password"))) {
      refreshTokens.add(refresh = newToken());
    } else if (!("refresh_token".equals(grant) && client && refreshTokens.contains(refresh))) {
      throw new Fail(401, kv("error", "access_denied", "error_description", "Invalid client, user or refresh token"));
    }
    String access = newToken();
    accessTokens.put(access, System.currentTimeMillis() + EXPIRES_IN * 1000L);
    send(ex, 200, kv("access_token", access, "refresh_token", refresh, "scope", "useraccount", "token_type", "Bearer", "expires_in",
      EXPIRES_IN));
  }

  private String newToken() {
    byte[] b = new byte[48];
    random.nextBytes(b);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> object(HttpExchange ex) throws IOException {
    String body = read(ex);
    try {
      Object o = new Json(body).value();
      if (o instanceof Map) {
        return (Map<String, Object>) o;
      }
    } catch (RuntimeException e) {
      // reported below
    }
    throw fail(400, "Exception while reading request", "The payload is not valid JSON.");
  }

  /** Name/value pairs of a query string or form body, each URL-decoded once. */
  private static Map<String, String> form(String s) throws IOException {
    Map<String, String> m = new HashMap<String, String>();
    for (String pair : s == null ? new String[0] : s.split("&")) {
      int e = pair.indexOf('=');
      if (e > 0) {
        m.put(URLDecoder.decode(pair.substring(0, e), "UTF-8"), URLDecoder.decode(pair.substring(e + 1), "UTF-8"));
      }
    }
    return m;
  }

  private static int number(String s, int otherwise) {
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException e) {
      return otherwise;
    }
  }

  private static String read(HttpExchange ex) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    InputStream in = ex.getRequestBody();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0; ) {
      out.write(buf, 0, n);
    }
    return new String(out.toByteArray(), "UTF-8");
  }

  private static void send(HttpExchange ex, int code, Object body) throws IOException {
    if (body == null) {
      ex.sendResponseHeaders(code, -1);
    } else {
      StringBuilder sb = new StringBuilder();
      write(sb, body);
      byte[] b = sb.toString().getBytes("UTF-8");
      ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
      ex.sendResponseHeaders(code, b.length);
      ex.getResponseBody().write(b);
    }
    ex.close();
  }

  static Map<String, Object> kv(Object... a) {
    Map<String, Object> m = new LinkedHashMap<String, Object>();
    for (int i = 0; i < a.length; i += 2) {
      m.put((String) a[i], a[i + 1]);
    }
    return m;
  }

  static Fail fail(int code, String message, String detail) {
    return new Fail(code, kv("error", kv("message", message, "detail", detail), "status", "failure"));
  }

  static class Fail extends RuntimeException {
    final int code;
    final Object body;

    Fail(int code, Object body) {
      this.code = code;
      this.body = body;
    }
  }

  /** Writes maps, collections, strings, and numbers, booleans or null as JSON. */
  static void write(StringBuilder b, Object o) {
    if (o instanceof Map || o instanceof Collection) {
      boolean map = o instanceof Map;
      String sep = "";
      b.append(map ? '{' : '[');
      for (Object e : map ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o) {
        b.append(sep);
        sep = ",";
        if (map) {
          write(b, ((Map.Entry<?, ?>) e).getKey());
          b.append(':');
          e = ((Map.Entry<?, ?>) e).getValue();
        }
        write(b, e);
      }
      b.append(map ? '}' : ']');
    } else if (o instanceof String) {
      b.append('"');
      for (char c : ((String) o).toCharArray()) {
        b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
      }
      b.append('"');
    } else {
      b.append(o);
    }
  }

  /** Reads JSON: objects as maps, arrays as lists, numbers as BigDecimal. */
  static class Json {
    private final String s;
    private int i;

    Json(String s) {
      this.s = s;
    }

    private char skip() {
      while (Character.isWhitespace(s.charAt(i))) {
        i++;
      }
      return s.charAt(i);
    }

    Object value() {
      char c = skip();
      if (c == '{' || c == '[') {
        boolean obj = c == '{';
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        List<Object> l = new ArrayList<Object>();
        i++;
        while (skip() != (obj ? '}' : ']')) {
          if (obj) {
            String k = (String) value();
            if (skip() != ':') {
              throw new IllegalArgumentException("':' expected at " + i);
            }
            i++;
            m.put(k, value());
          } else {
            l.add(value());
          }
          if (skip() == ',') {
            i++;
          } else if (s.charAt(i) != (obj ? '}' : ']')) {
            throw new IllegalArgumentException("',' expected at " + i);
          }
        }
        i++;
        return obj ? m : l;
      }
      if (c == '"') {
        StringBuilder b = new StringBuilder();
        for (i++; (c = s.charAt(i++)) != '"'; b.append(c)) {
          if (c == '\\') {
            c = s.charAt(i++);
            if (c == 'u') {
              c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
              i += 4;
            } else if ("btnfr".indexOf(c) >= 0) {
              c = "\b\t\n\f\r".charAt("btnfr".indexOf(c));
            }
          }
        }
        return b.toString();
      }
      int start = i;
      while (i < s.length() && ",:]} \t\r\n".indexOf(s.charAt(i)) < 0) {
        i++;
      }
      String w = s.substring(start, i);
      return w.equals("null") ? null : w.equals("true") || w.equals("false") ? (Object) Boolean.valueOf(w) : new BigDecimal(w);
    }
  }
}

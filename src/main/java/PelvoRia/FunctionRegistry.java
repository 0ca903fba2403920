package PelvoRia;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The table of scalar SQL functions, by upper-case name. ENDSWITH is there from the start.
 */
public class FunctionRegistry {
  private static final Hashtable<String, UserFunction> functions = new Hashtable<String, UserFunction>();
  private static final Pattern TITLE = Pattern.compile("title\\s*=\\s*['\"]\\s*([A-Za-z_][A-Za-z0-9_]*)");

  static {
    functions.put("ENDSWITH", new EndsWithFunction());
  }

  public static void register(UserFunction f) throws LookupException {
    Matcher m = TITLE.matcher(String.valueOf(f.getFunctionInfo()));
    if (!m.find()) throw new LookupException("FunctionRegistry", "The function info has no title naming the function.");
    functions.put(m.group(1).toUpperCase(), f);
  }

  /** The functions as the SQL resolver sees them: all run in the driver. */
  static Map<String, FunctionInfo> infos() {
    Map<String, FunctionInfo> infos = new HashMap<String, FunctionInfo>();
    for (Map.Entry<String, UserFunction> e : functions.entrySet()) infos.put(e.getKey(), new FunctionInfo(e.getValue(), false));
    return infos;
  }
}

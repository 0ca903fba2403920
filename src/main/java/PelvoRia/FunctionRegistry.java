package PelvoRia;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The table of scalar SQL functions, by upper-case name.
 */
public class FunctionRegistry {
  private static final Hashtable<String, UserFunction> functions = new Hashtable<String, UserFunction>();
  private static final Pattern TITLE = Pattern.compile("title\\s*=\\s*['\"]\\s*([A-Za-z_][A-Za-z0-9_]*)");

  public static void register(UserFunction f) throws LookupException {
    Matcher m = TITLE.matcher(String.valueOf(f.getFunctionInfo()));
    if (!m.find()) throw new LookupException("FunctionRegistry", "The function info has no title naming the function.");
    functions.put(m.group(1).toUpperCase(), f);
  }

  public static UserFunction get(String name) {
    return name == null ? null : functions.get(name.toUpperCase());
  }
}

package PelvoRia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A SQL function as the resolver sees it: where it runs, the type of its result, and the call.
 */
public class FunctionInfo {
  private static final Pattern OUTPUT_TYPE = Pattern.compile("<output[^>]*xs:type\\s*=\\s*['\"]([^'\"]+)");
  private final UserFunction function;
  private final boolean serverSide;

  FunctionInfo(UserFunction function, boolean serverSide) {
    this.function = function;
    this.serverSide = serverSide;
  }

  /** Whether the instance computes the function (it then comes with the fetched rows). */
  public boolean isServerSide() {
    return serverSide;
  }

  /** The data type its rsb:info gives the output, else string. */
  String getType() {
    Matcher m = OUTPUT_TYPE.matcher(String.valueOf(function.getFunctionInfo()));
    return m.find() ? m.group(1) : "string";
  }

  String call(String[] args) throws LookupException {
    return function.evaluate(args);
  }
}

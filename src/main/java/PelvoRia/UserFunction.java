package PelvoRia;

/**
 * A scalar SQL function. Its name is the title of its rsb:info, up to the argument list.
 */
public interface UserFunction {
  String getFunctionInfo();

  String evaluate(String[] args) throws LookupException;
}

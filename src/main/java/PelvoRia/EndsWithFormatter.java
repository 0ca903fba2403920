/*
 * Formatter that picks one of two caller-supplied values; describe gives its help text, and
 * evaluate reads its parameters positionally as suffix, iftrue, iffalse.
 */
package PelvoRia;

/**
 * Gives one of two values by whether the attribute value ends with a suffix.
 */
public class EndsWithFormatter extends BaseFormatter implements Formatter {

  @Override
  public String describe() {
    // The title's name comes from nameOf, which yields "EndsWithFormatter" because the name has no
    // Function suffix to strip.
    return "<rsb:info title='[rss:attr | " + FormatterUtil.nameOf(this) + "(suffix, iftrue, iffalse) ]' desc='Returns iftrue if the attribute value ends with the suffix; otherwise, iffalse.'>"
        + "<input name='suffix' desc='The suffix to look for.' required='true' />"
        + "<input name='iftrue' desc='The value when the attribute value ends with the suffix.' required='true' />"
        + "<input name='iffalse' desc='The value otherwise.' required='true' />"
        + "<output desc='iftrue or iffalse.'/></rsb:info>";
  }

  @Override
  public String evaluate(String value, String[] p) throws LookupException {
    // Parameters after the third are ignored.
    if (p.length < 3) throw new LookupException(FormatterUtil.nameOf(this), "Three parameters are required.");
    // For example, value "report.csv" with {".csv", "yes", "no"} gives "yes"; the test is
    // case-sensitive.
    return value.endsWith(p[0]) ? p[1] : p[2];
  }
}

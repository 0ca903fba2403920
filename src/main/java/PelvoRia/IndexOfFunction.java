package PelvoRia;

/**
 * Returns the lowest zero-based index at which the substring is found in the attribute value. If the substring is not found, -1 is returned. 
 */

public class IndexOfFunction extends BaseFormatter implements Formatter {

  /**
   *  Tells what the function does.
   */
  @Override
  public String describe() {
    StringBuilder r = new StringBuilder();
    r.append("<rsb:info title='[rss:attr | ");
    r.append(FormatterUtil.nameOf(this));
    r.append("(substring[, integer_startindex]) ]' desc='Returns the lowest zero-based index at which the substring is found in the attribute value.'>");
    r.append("<ns prefix=String         name=http://www.vendor.example/formatters/string />");
    r.append("<input name='substring' desc='The string to search for in the attribute value.' required='true' />");
    r.append("<input name='startindex' desc='The optional index at which to start the search.' default='0' />");
    r.append("<output desc='The index at which the substring is found.  If the substring is not found, -1 is returned.'/>");
    r.append("</rsb:info>");
    return r.toString();
  }
  
  /**
   *  Returns the lowest zero-based index at which the substring is found in the attribute value. If the substring is not found, -1 is returned. 
   */
  @Override
  public String evaluate(String input, String[] args) throws LookupException {
    
    // At least one argument, the substring, is required. A start index is optional.
    if (args.length < 1) {
      throw new LookupException(FormatterUtil.nameOf(this), "You must set at least one parameter.");
    }
        
    int index =  args.length > 1 ?  FormatterUtil.parseInt(args[1], 0) : 0;
    // The start is clamped to between 0 and length - 1. For "abc", a start of 10 becomes 2 and -4
    // becomes 0, so a start past the end still searches the last character. For empty input, the
    // start becomes 0.
    index = (Math.min(index, input.length() -1));
    index = Math.max(index, 0);
    return FormatterUtil.toText(input.indexOf(args[0], index));

  }

}

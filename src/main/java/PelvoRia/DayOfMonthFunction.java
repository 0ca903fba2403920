package PelvoRia;

public class DayOfMonthFunction extends BaseFormatter implements Formatter
{
    @Override
    public String describe() {
        return "<rsb:info title='[rss:attr | " + FormatterUtil.nameOf(this) + "([inputformat])]' desc='Returns the day component, expressed as a value between 1 and 31, of the date represented by the attribute value.'>" + "<ns prefix='Date'           name=http://www.formatters.example/formatters/date />" + "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>" + "<output desc='The number representation of the day of the month.'/>" + "</rsb:info>";
    }

    @Override
    public String evaluate(final String inputValue, final String[] params) throws LookupException {
        try {
            String inputFormat = null;
            if (params != null && params.length > 0) {
                inputFormat = params[0];
            }
            return FormatterUtil.toText(FormatterUtil.parseDate(inputValue, DateTime.now(), inputFormat).getDay());
        }
        catch (Exception e) {
            throw new LookupException(FormatterUtil.nameOf(this), BaseException.describe(e));
        }
    }

    /**
     * params must hold at least one element. params[0] is the input value, and it is parsed with
     * an autodetected format.
     */
    public String evaluateFirst(final String[] params) throws LookupException {
        return this.evaluate(params[0], new String[0]);
    }
}

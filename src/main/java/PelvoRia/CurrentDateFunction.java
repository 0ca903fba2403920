package PelvoRia;

/**
 * Returns the current system date and time in the format specified by the parameter if one was provided
 */

public class CurrentDateFunction extends BaseFormatter implements Formatter {

	/**
	 *  Describes the function, its parameter and its output.
	 */
	@Override
	public String describe() {
		StringBuilder r = new StringBuilder();
		r.append("<rsb:info title='[rss:attr | ");
		// The function name appears lowercased in the title. IndexOfFunction uses FormatterUtil.nameOf(this)
		// without lowercasing.
		r.append(FormatterUtil.nameOf(this).toLowerCase());
		r.append("([outputformat])]' desc='Returns the current system date and time in the format specified by the parameter if one was provided.'>");
		r.append("<ns prefix='Date'           name=http://www.vendor.example/formatters/date />");
		r.append("<input name='outputformat' desc='The optional format specifier. Valid specifiers include d (short date pattern), D (long date pattern), f (long date/short time pattern), ");
		r.append("F (long date/time pattern), g (general short date/time pattern), G (general short date/long time pattern), r or R (RFC1123 pattern), s (sortable date/time pattern),");
		r.append(" t (short time pattern), T long time pattern), file (Windows file time), MM/dd/yy, etc.' default=' ' />");
		r.append("<output desc='The current system date formatted as specified.'/>");
		r.append("</rsb:info>");
		return r.toString();
	}
	

	/**
	 *  Returns the current system date and time in the format specified by the parameter if one was provided
	 */
	@Override
	public String evaluate(String value, String[] args) throws LookupException {		
		// Only the first argument is used as the format. When args is null or empty, format stays
		// null and w.format receives null. Any further arguments are ignored.
		DateTime w = DateTime.now();
		String format = null;
		if(args != null && args.length > 0) {
			format = args[0];
		}
		return w.format(format);		
	}

}

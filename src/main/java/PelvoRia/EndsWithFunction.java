/*
 * Exposes ENDSWITH as a lookup function: getFunctionInfo returns its descriptive metadata, and
 * evaluate checks for exactly two arguments before handing them to one shared EndsWithFormatter.
 */
package PelvoRia;

public class EndsWithFunction extends BaseFunction implements Function {

	/**
	 * Because the field is static, every EndsWithFunction instance uses this one formatter.
	 */
	private final static EndsWithFormatter evaluator = new EndsWithFormatter();

	@Override
	public String getFunctionInfo() {
		final String json = "<rsb:info title='ENDSWITH(character_expression, character_suffix)' desc='Returns 1 if character_expression ends with character_suffix; otherwise, 0.'>" +

				"<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />" +

				"<input name='character_expression' desc='The character expression.' req='true'/>" +
				"<input name='character_suffix' desc='The character suffix to search for.' req='true'/>" +

				"<output desc='Returns 1 if character_expression ends with character_suffix; otherwise, 0.' xs:type='int'/>" +
				"</rsb:info>";
		return json;
	}

	@Override
	public String evaluate(String[] args) throws LookupException {
		// Any count other than two, zero included, fails before the formatter is reached.
		if (args.length != 2) {
			throw new LookupException(FormatterUtil.nameOf(this), "Two parameters are required.");
		}

		// The suffix travels in the option array with the literals "1" and "0", which line up with
		// the 1 or 0 result the info text describes.
		return evaluator.evaluate(args[0], new String[] { args[1], "1", "0"});
	}
}

package PelvoRia;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Converts between vCard text and card records. Reading stores each property as keyed values on
 * the current card and mirrors them in an HTML table, which is stored under the FN value. Writing
 * emits one VCARD from the card's values.
 */
class VCardConverter extends FileFormat implements VCardHandler
{
    private Hashtable propertiesByName;
    private Hashtable params;
    private StringBuffer htmlBuffer;
    private LookupException error;
    private String currentName;
    private boolean cardPropertyOnly;
    private String formattedName;
    private static String lineBreak;
    /**
     * Only the keys matter here, and placeholder is a shared dummy value. Names found here are
     * written under their own name. All other names get an X-CUSTOM- prefix unless they already
     * start with "X-".
     */
    private static Hashtable knownProperties;
    private static Object placeholder;

    static {
        VCardConverter.lineBreak = "\r\n";
        VCardConverter.knownProperties = new Hashtable();
        VCardConverter.placeholder = new Object();
        VCardConverter.knownProperties.put("BEGIN", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("END", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("SOURCE", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("KIND", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("BDAY", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("ANNIVERSARY", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("PRODID", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("REV", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("UID", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("VERSION", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("TITLE", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("ROLE", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("LANG", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("TZ", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("EMAIL", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("XML", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("NICKNAME", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("ORG", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("MEMBER", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("RELATED", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("CATEGORIES", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("NOTE", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("URL", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("FBURL", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("CALADRURI", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("CALURI", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("FN", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("N", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("PHOTO", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("LOGO", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("SOUND", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("KEY", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("GENDER", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("ADR", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("TEL", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("IMPP", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("GEO", VCardConverter.placeholder);
        VCardConverter.knownProperties.put("CLIENTPIDMAP", VCardConverter.placeholder);
    }

    public VCardConverter() {
        this.propertiesByName = new Hashtable();
        this.params = new Hashtable();
    }

    @Override
    public void reset() {
        this.htmlBuffer = new StringBuffer();
        this.propertiesByName.clear();
        this.params.clear();
        this.error = null;
        this.currentName = "";
        // Used as the table key at END when the card has no FN.
        this.formattedName = "unnamed";
    }

    @Override
    public void write(final OutputStreamWriter writer) throws LookupException {
        this.prepare();
        final OperationContext card = this.getContext();
        final boolean cardOnly = Boolean.parseBoolean(card.getInput("cardpropertyonly"));
        try {
            writer.write("BEGIN:VCARD" + VCardConverter.lineBreak);
            String prefix = card.getInput("prefix");
            // An empty prefix selects every name.
            if (StringUtil.isNullOrEmpty(prefix)) {
                prefix = "*";
            }
            final String[] names = card.getInputItem().getNames(prefix);
            final Vector knownNames = new Vector();
            final Vector customNames = new Vector();
            for (int i = 0; i < names.length; ++i) {
                final String name = names[i];
                if (StringUtil.isNullOrEmpty(name)) {
                    continue;
                }
                String group = "";
                String value = names[i];
                // Text before the colon is the group, and text after it is the property
                // or parameter name.
                final int colon = names[i].indexOf(':');
                if (colon > -1) {
                    group = names[i].substring(0, colon).toLowerCase();
                    value = names[i].substring(colon + 1);
                }
                // The lookup uses the whole name, so a name that still carries a group prefix is
                // not treated as known.
                if (VCardConverter.knownProperties.containsKey(name.toUpperCase())) {
                    knownNames.add(name);
                }
                else if (group.equals("params")) {
                    String key = null;
                    final int count = card.getInputCount(name);
                    final Vector values = new Vector(count);
                    if (!StringUtil.isNullOrEmpty(value)) {
                        for (int j = 0; j < count; ++j) {
                            key = name + "#" + (j + 1);
                            values.add(card.getInput(key));
                        }
                    }
                    this.params.put(value, values);
                }
                else if (!cardOnly) {
                    customNames.add(name);
                }
            }
            // Known properties are written before custom ones, each group in the order the card
            // returned the names.
            for (int i = 0; i < knownNames.size(); ++i) {
                this.writeProperty(writer, (String)knownNames.get(i), true);
            }
            if (!cardOnly) {
                for (int i = 0; i < customNames.size(); ++i) {
                    this.writeProperty(writer, (String)customNames.get(i), false);
                }
            }
            writer.write("END:VCARD" + VCardConverter.lineBreak);
        }
        catch (Exception ex) {
            this.error = new LookupException("rsb:write", ex.getMessage());
        }
        if (this.error != null) {
            throw this.error;
        }
    }

    private void writeProperty(final OutputStreamWriter writer, final String name, final boolean known) throws IOException, LookupException {
        // A count of zero or one writes exactly one line from the bare key.
        final int count = this.getContext().getInputCount(name);
        if (count > 1) {
            for (int i = 0; i < count; ++i) {
                this.writeValue(writer, name, i, known);
            }
        }
        else {
            this.writeValue(writer, name, 0, known);
        }
    }

    private void writeValue(final OutputStreamWriter writer, final String name, final int counter, final boolean known) throws IOException, LookupException {
        final OperationContext card = this.getContext();
        // Occurrences after the first are read from "<name>#<counter+1>". For example, counter 2
        // reads "TEL#3".
        String key = name;
        String propName = name.toUpperCase();
        final int colon = propName.indexOf(':');
        if (colon > -1) {
            propName = propName.substring(colon + 1);
        }
        if (counter > 0) {
            key = key + "#" + (counter + 1);
        }
        // The "X-" test is case-sensitive on the original name. So "foo" becomes "X-CUSTOM-FOO",
        // and "x-foo" becomes "X-CUSTOM-X-FOO".
        if (!known && !name.startsWith("X-")) {
            propName = "X-CUSTOM-" + propName;
        }
        final Vector paramList = new Vector();
        this.collectParams(name, counter, paramList);
        final String propValue = card.getInput(key);
        writer.write(propName);
        if (paramList.size() > 0) {
            for (int j = 0; j < paramList.size(); ++j) {
                final VCardParameter param = (VCardParameter)paramList.get(j);
                writer.write(";");
                writer.write(param.name);
                writer.write("=");
                writer.write(param.quotedValue());
            }
        }
        writer.write(":" + propValue + VCardConverter.lineBreak);
    }

    private void collectParams(final String name, final int counter, final Vector out) {
        // Hashtable enumeration order is not tied to insertion order, so parameter order on a line
        // is not fixed.
        final Enumeration keys = this.params.keys();
        while (keys.hasMoreElements()) {
            final String key = (String)keys.nextElement();
            // A params key matches when it starts with the property name and the separator "_", so
            // "nickname_type" is not a parameter of "n". The parameter name is what follows,
            // uppercased. For example, key "tel_type" for
            // "tel" gives "TYPE". Keys with nothing after the separator, and occurrences beyond
            // the stored values, add no parameter.
            if (key.startsWith(name + "_")) {
                final Vector values = (Vector)this.params.get(key);
                if (counter >= values.size() || name.length() + 1 >= key.length()) {
                    continue;
                }
                final VCardParameter param = new VCardParameter();
                param.name = key.substring(name.length() + 1).toUpperCase();
                param.value = (String)values.get(counter);
                out.add(param);
            }
        }
    }

    @Override
    public void read(final InputStreamReader isr) throws LookupException {
        this.prepare();
        // Read once per parse and kept through the reset at each BEGIN. When true, properties
        // outside the recognised set are dropped.
        this.cardPropertyOnly = Boolean.parseBoolean(this.getContext().getInput("cardpropertyonly"));
        final VCardReader vcr = new VCardReader(this);
        // The whole stream is buffered into memory in 1024-char chunks before parsing starts.
        final char[] content = new char[1024];
        final StringBuffer sb = new StringBuffer();
        int count = 0;
        try {
            while ((count = isr.read(content, 0, content.length)) > 0) {
                sb.append(content, 0, count);
            }
        }
        catch (Exception e) {
            throw new LookupException("rsb:read", "Unable to read from the file.");
        }
        // Parsing calls back into onProperty and onParameter. Errors there are only
        // recorded, and the last one is thrown after the whole text is parsed.
        vcr.parse(sb.toString());
        if (this.error != null) {
            throw this.error;
        }
    }

    @Override
    public void onProperty(final String name, final String value) {
        // Names match case-insensitively. The lowercase form keys occurrence tracking and the
        // stored keys, and the uppercase form picks the branch.
        this.currentName = name.toLowerCase();
        final String upper = name.toUpperCase();
        OccurrenceCounter prop = null;
        // The first occurrence of a name creates its tracker, and later occurrences call prop.increment()
        // on it. prop.count supplies the "#" suffix of every key stored for this occurrence.
        if (!this.propertiesByName.containsKey(this.currentName)) {
            prop = new OccurrenceCounter();
            this.propertiesByName.put(this.currentName, prop);
        } else {
            prop = (OccurrenceCounter)this.propertiesByName.get(this.currentName);
            prop.increment();
        }
        final OperationContext card = this.getContext();
        final TextTokenizer tt = new TextTokenizer();
        // With no current card nothing is stored, although the occurrence was already tracked.
        if (card == null) {
            return;
        }
        try {
            if (upper.equals("BEGIN")) {
                // Resetting on BEGIN also empties propertiesByName, so occurrence tracking
                // restarts for every card. An error recorded for an earlier card is kept.
                final LookupException pending = this.error;
                this.reset();
                this.error = pending;
                this.htmlBuffer.append("<table>");
                card.getItem().remove("*");
            }
            else if (upper.equals("END")) {
                this.htmlBuffer.append("</table>");
                // The HTML table is stored under the FN value, or under "unnamed" when the card
                // had none.
                card.setInput(this.formattedName, this.htmlBuffer.toString());
            }
            else if (upper.equals("SOURCE") || upper.equals("KIND") || upper.equals("BDAY") || upper.equals("ANNIVERSARY") || upper.equals("PRODID") || upper.equals("REV") || upper.equals("UID") || upper.equals("VERSION") || upper.equals("TITLE") || upper.equals("ROLE") || upper.equals("LANG") || upper.equals("TZ") || upper.equals("EMAIL") || upper.equals("XML") || upper.equals("NICKNAME") || upper.equals("ORG") || upper.equals("MEMBER") || upper.equals("RELATED") || upper.equals("CATEGORIES") || upper.equals("NOTE") || upper.equals("URL") || upper.equals("FBURL") || upper.equals("CALADRURI") || upper.equals("CALURI")) {
                this.storeValue(card, this.currentName + "#" + prop.count, value);
            }
            else if (upper.equals("FN")) {
                // A later FN replaces the name used as the table key at END.
                this.formattedName = value;
                this.storeValue(card, this.currentName + "#" + prop.count, value);
            }
            else if (upper.equals("N")) {
                // Components are split on ';' and map in order to family name, given name,
                // additional names, prefixes and suffixes. Missing trailing components are not
                // stored, and extra ones are ignored. These keys carry no occurrence suffix.
                final Vector n = new Vector(5);
                tt.setDelimiter(';');
                tt.setText(value);
                while (tt.hasMoreTokens()) {
                    n.add(tt.nextToken());
                }
                final int size = n.size();
                if (size > 0) {
                    this.storeValue(card, "familyname", NullSafe.toText(n.get(0)));
                    if (size > 1) {
                        this.storeValue(card, "givenname", NullSafe.toText(n.get(1)));
                        if (size > 2) {
                            this.storeValue(card, "additionalnames", NullSafe.toText(n.get(2)));
                            if (size > 3) {
                                this.storeValue(card, "honorificprefixes", NullSafe.toText(n.get(3)));
                                if (size > 4) {
                                    this.storeValue(card, "honorificsuffixes", NullSafe.toText(n.get(4)));
                                }
                            }
                        }
                    }
                }
            }
            else if (upper.equals("PHOTO") || upper.equals("LOGO") || upper.equals("SOUND") || upper.equals("KEY")) {
                // A value whose part before ':' is "data" is stored in pieces: the media type, an
                // encoding only when a ',' remains, and the payload. Any other value is stored
                // whole with type "URI".
                tt.setDelimiter(':');
                tt.setText(value);
                if (tt.hasMoreTokens() && tt.nextToken().toLowerCase().equals("data")) {
                    tt.setDelimiter(';');
                    if (tt.hasMoreTokens()) {
                        this.storeValue(card, this.currentName + "_type#" + prop.count, tt.nextToken());
                    }
                    if (tt.remainder().indexOf(',') > -1) {
                        tt.setDelimiter(',');
                        if (tt.hasMoreTokens()) {
                            this.storeValue(card, this.currentName + "_encoding#" + prop.count, tt.nextToken());
                        }
                    }
                    this.storeValue(card, this.currentName + "#" + prop.count, tt.remainder());
                }
                else {
                    this.storeValue(card, this.currentName + "_type#" + prop.count, "URI");
                    this.storeValue(card, this.currentName + "#" + prop.count, value);
                }
            }
            else if (upper.equals("GENDER")) {
                String enumValue = "unknown";
                // Only the first letter counts, case-insensitively. An empty value or an
                // unrecognised letter gives "unknown".
                if (!StringUtil.isNullOrEmpty(value)) {
                    switch (value.toUpperCase().charAt(0)) {
                        case 'M': {
                            enumValue = "male";
                            break;
                        }
                        case 'F': {
                            enumValue = "female";
                            break;
                        }
                        case 'N': {
                            enumValue = "none";
                            break;
                        }
                        case 'O': {
                            enumValue = "other";
                            break;
                        }
                        case 'U': {
                            enumValue = "unknown";
                            break;
                        }
                        default: {
                            enumValue = "unknown";
                            break;
                        }
                    }
                }
                this.storeValue(card, "gender", enumValue);
            }
            else if (upper.equals("ADR")) {
                // Up to seven ';'-separated components map in order to PO box, extended address,
                // street, locality, region, postal code and country. Absent trailing components
                // store nothing.
                final Vector adr = new Vector(5);
                tt.setDelimiter(';');
                tt.setText(value);
                while (tt.hasMoreTokens()) {
                    adr.add(tt.nextToken());
                }
                int i = 0;
                if (i < adr.size()) {
                    this.storeValue(card, "adr_pobox#" + prop.count, NullSafe.toText(adr.get(i)));
                    if (++i < adr.size()) {
                        this.storeValue(card, "adr_ext#" + prop.count, NullSafe.toText(adr.get(i)));
                        if (++i < adr.size()) {
                            this.storeValue(card, "adr_street#" + prop.count, NullSafe.toText(adr.get(i)));
                            if (++i < adr.size()) {
                                this.storeValue(card, "adr_locality#" + prop.count, NullSafe.toText(adr.get(i)));
                                if (++i < adr.size()) {
                                    this.storeValue(card, "adr_region#" + prop.count, NullSafe.toText(adr.get(i)));
                                    if (++i < adr.size()) {
                                        this.storeValue(card, "adr_code#" + prop.count, NullSafe.toText(adr.get(i)));
                                        if (++i < adr.size()) {
                                            this.storeValue(card, "adr_country#" + prop.count, NullSafe.toText(adr.get(i)));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if (upper.equals("TEL")) {
                tt.setText(value);
                tt.setDelimiter(':');
                // A "tel:" URI loses its scheme; a plain number is kept whole.
                if (value.indexOf(':') > -1) {
                    tt.nextToken();
                }
                String phoneNumber = NullSafe.toText(tt.remainder());
                // A number containing "ext" is split so that the extension goes to its own "ext#"
                // key.
                if (phoneNumber.indexOf("ext") > -1) {
                    tt.setDelimiter(';');
                    phoneNumber = tt.nextToken();
                    tt.setDelimiter('=');
                    tt.nextToken();
                    this.storeValue(card, "ext#" + prop.count, NullSafe.toText(tt.remainder()));
                }
                this.storeValue(card, "tel#" + prop.count, phoneNumber);
            }
            else if (upper.equals("IMPP")) {
                tt.setDelimiter(':');
                tt.setText(value);
                this.storeValue(card, "impp_protocol#" + prop.count, NullSafe.toText(tt.nextToken()));
                this.storeValue(card, "impp#" + prop.count, NullSafe.toText(tt.nextToken()));
            }
            else if (upper.equals("GEO")) {
                tt.setDelimiter(':');
                tt.setText(value);
                // A "geo:" URI loses its scheme and keeps its coordinates.
                if (value.indexOf(':') > -1) {
                    tt.nextToken();
                }
                this.storeValue(card, "geo#" + prop.count, NullSafe.toText(tt.remainder()));
            }
            else if (upper.equals("CLIENTPIDMAP")) {
                tt.setDelimiter(';');
                tt.setText(value);
                // The first ';' field becomes part of the key and the second becomes the value, so
                // each source ID gets its own key.
                this.storeValue(card, this.currentName + "_" + NullSafe.toText(tt.nextToken()), NullSafe.toText(tt.nextToken()));
            }
            else if (!this.cardPropertyOnly) {
                this.storeValue(card, upper + "#" + prop.count, value);
            }
        }
        catch (LookupException ex) {
            this.error = ex;
        }
    }

    private void storeValue(final OperationContext card, final String key, final String value) {
        try {
            // Empty values are skipped entirely and reach neither the HTML table nor the card.
            if (!StringUtil.isNullOrEmpty(value)) {
                this.htmlBuffer.append("<tr><td>");
                this.htmlBuffer.append(XmlStreamProcessor.escape(key, false));
                this.htmlBuffer.append("</td><td>");
                this.htmlBuffer.append(XmlStreamProcessor.escape(value, false));
                this.htmlBuffer.append("</td></tr>");
                card.setOutput(key, value);
            }
        }
        catch (LookupException ex) {
            this.error = ex;
        }
    }

    @Override
    public void onParameter(final String name, final String value) {
        final OperationContext card = this.getContext();
        if (card != null) {
            final OccurrenceCounter prop = (OccurrenceCounter)this.propertiesByName.get(this.currentName);
            try {
                card.setOutput(this.currentName + "_" + name + "#" + prop.count, value);
            }
            catch (LookupException ex) {
                this.error = ex;
            }
        }
    }

}

/*
 * Checks VCardConverter in both directions over an OperationContext and its ResultItem, and checks
 * the VCardReader line parser. Reading stores each property under its name with "#n" for the nth
 * occurrence, splits structured values into named parts and keeps parameters under "name_param#n".
 * Writing turns item values back into a card. read builds a fresh context, sets an optional input
 * pair and parses UTF-8 text.
 */
package PelvoRia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import org.junit.Test;

public class VCardTest {
  /**
   * FN is folded over two lines, one TEL has a quoted parameter and an ext part, and PHOTO is a
   * data URI.
   */
  private static final String CARD = "BEGIN:VCARD\r\nVERSION:4.0\r\nN:Doe;Jane;;Dr.;\r\nFN:Jane D\r\n oe\r\n"
      + "TEL;TYPE=\"work,voice\";VALUE=uri:tel:+1-555-0100;ext=7\r\nTEL;TYPE=home:tel:+1-555-0199\r\n"
      + "ADR;TYPE=work:;;1 Main St;Springfield;IL;62701;USA\r\nEMAIL:jane@example.com\r\nEMAIL;TYPE=work:j@work.example\r\n"
      + "PHOTO:data:image/png;base64,iVBORw0KGgo=\r\nX-PET:Rex\r\nEND:VCARD\r\n";

  private static OperationContext read(String text, String... in) throws Exception {
    OperationContext card = new OperationContext(null, new ResultItem(), null);
    // The optional pair is an input name and its value, such as cardpropertyonly.
    if (in.length > 0) card.setInput(in[0], in[1]);
    VCardConverter v = new VCardConverter();
    v.setContext(card);
    v.read(new InputStreamReader(new ByteArrayInputStream(text.getBytes("UTF-8")), "UTF-8"));
    return card;
  }

  @Test
  public void readsCard() throws Exception {
    OperationContext card = read(CARD);
    String[] expected = {"familyname", "Doe", "givenname", "Jane", "honorificprefixes", "Dr.", "fn", "Jane Doe",
        "tel#1", "+1-555-0100", "ext#1", "7", "tel_type#1", "work,voice", "tel_value#1", "uri", "tel#2",
        "+1-555-0199", "tel_type#2", "home", "adr_street#1", "1 Main St", "adr_code#1", "62701", "adr_country#1",
        "USA", "adr_type#1", "work", "email#1", "jane@example.com", "email_type#2", "work", "photo_type#1", "image/png",
        "photo_encoding#1", "base64", "photo#1", "iVBORw0KGgo=", "X-PET#1", "Rex", "version", "4.0"};
    // The folded FN reads as "Jane Doe". The "tel:" prefix is removed and ";ext=7" goes to ext#1,
    // while the data URI splits into type, encoding and data.
    for (int i = 0; i < expected.length; i += 2) assertEquals(expected[i], expected[i + 1], card.getItem().getValue(expected[i]));
    // Empty parts of ADR, such as the post office box, are not stored.
    assertNull(card.getItem().getValue("adr_pobox"));
    ResultItem only = read(CARD, "cardpropertyonly", "true").getItem();
    // With cardpropertyonly set, fn is kept but the X-PET extension is not.
    assertEquals("Jane Doe null", only.getValue("fn") + " " + only.getValue("X-PET#1"));
    // The input keyed by the card's fn holds an HTML table of the properties, starting with
    // version#1.
    assertTrue(card.getInput("Jane Doe").startsWith("<table><tr><td>version#1</td><td>4.0</td></tr>"));
  }

  @Test
  public void keepsPlainValuesMarkupAndErrors() throws Exception {
    OperationContext card = read("BEGIN:VCARD\r\nFN:A<b>\r\nTEL:+1-555-0111\r\nGEO:geo:37.38,-122.08\r\nEND:VCARD\r\n");
    // A TEL without "tel:" is kept as written, and GEO loses its "geo:" prefix.
    assertEquals("+1-555-0111 37.38,-122.08", card.getItem().getValue("tel#1") + " " + card.getItem().getValue("geo#1"));
    // Values in the table are HTML-escaped.
    assertTrue(card.getInput("A<b>").startsWith("<table><tr><td>fn#1</td><td>A&lt;b&gt;</td></tr>"));
    VCardConverter v = new VCardConverter();
    v.setContext(new OperationContext(null, new ResultItem(), null) {
      // Rejects the value "bad" so that storing it fails.
      public void setOutput(String name, String value) throws LookupException {
        if (value.equals("bad")) throw new LookupException("rsb:set", "not stored");
        super.setOutput(name, value);
      }
    });
    try {
      // Uses plain LF line endings; the failure on the first card must reach the caller even
      // though a second card follows.
      v.read(new InputStreamReader(new ByteArrayInputStream("BEGIN:VCARD\nNOTE:bad\nEND:VCARD\nBEGIN:VCARD\nFN:B\nEND:VCARD\n".getBytes("UTF-8")), "UTF-8"));
      fail("the first card's error was lost");
    } catch (LookupException expected) {
    }
  }

  @Test
  public void writesCard() throws Exception {
    ResultItem in = new ResultItem();
    // Each params:tel_type value pairs with the tel value in the same position.
    String[] values = {"fn", "Jane Doe", "n", "Doe;Jane;;Dr.;", "tel", "tel:+1-555-0100", "tel", "tel:+1-555-0199",
        "params:tel_type", "work", "params:tel_type", "home", "photo", "data:image/png;base64,iVBORw0KGgo=",
        "X-PET", "Rex", "note", "hi", "nickname", "JD", "params:nickname_type", "home"};
    for (int i = 0; i < values.length; i += 2) in.addValue(values[i], values[i + 1]);
    VCardConverter v = new VCardConverter();
    v.setContext(new OperationContext(null, in, null));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    OutputStreamWriter w = new OutputStreamWriter(out, "UTF-8");
    v.write(w);
    w.flush();
    String text = out.toString("UTF-8");
    // Properties come out in a fixed order, with the X-PET extension last even though it was given
    // before note and nickname.
    assertEquals("BEGIN:VCARD\r\nFN:Jane Doe\r\nN:Doe;Jane;;Dr.;\r\nTEL;TYPE=work:tel:+1-555-0100\r\n"
        + "TEL;TYPE=home:tel:+1-555-0199\r\nPHOTO:data:image/png;base64,iVBORw0KGgo=\r\nNOTE:hi\r\nNICKNAME;TYPE=home:JD\r\n"
        + "X-PET:Rex\r\nEND:VCARD\r\n", text);
    ResultItem back = read(text).getItem();
    assertEquals("home", back.getValue("tel_type#2"));
    // Without "#n", photo gives the base64 data of the data URI.
    assertEquals("iVBORw0KGgo=", back.getValue("photo"));
  }

  @Test
  public void lineReader() {
    final StringBuilder log = new StringBuilder();
    // The handler gets each property first, then its parameters.
    new VCardReader(new VCardHandler() {
      public void onProperty(String name, String value) {
        log.append(name).append('=').append(value).append('|');
      }

      public void onParameter(String name, String value) {
        log.append(';').append(name).append('=').append(value).append('|');
      }
    }).parse("item1.EMAIL;TYPE=\"a:b;c\":x@y\r\n .org\nTEL;WORK:1\n\tEXTRA\rno value\n");
    // The group prefix "item1." is dropped and the quoted parameter keeps its ":" and ";". A line
    // starting with a space or tab continues the last value, and a bare WORK parameter becomes
    // type=WORK. The CR-ended "no value" line has no colon and gives no property.
    assertEquals("EMAIL=x@y.org|;type=a:b;c|TEL=1EXTRA|;type=WORK|", log.toString());
  }
}

/*
 * Tests date functions, JSON output, and DateTime formatting and parsing. at builds a DateTime
 * from a calendar fixed at GMT+01:00, so the expected texts hold whatever the machine's zone is;
 * day names, month names and AM/PM come out in English.
 */
package PelvoRia;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import org.junit.Test;

public class FormatterTest {
  private static DateTime at(int y, int mo, int d, int h, int mi, int s, int ms) {
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"));
    cal.clear();
    cal.set(y, mo - 1, d, h, mi, s);
    cal.set(Calendar.MILLISECOND, ms);
    return new DateTime(cal);
  }

  @Test
  public void currentDate() throws Exception {
    CurrentDateFunction f = new CurrentDateFunction();
    assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), f.evaluate(null, new String[] {"yyyy-MM-dd"}));
    // With no format, the result is a month/day/year date with a 12-hour time and AM or PM.
    assertTrue(f.evaluate(null, null).matches("\\d{1,2}/\\d{1,2}/\\d{4} \\d{1,2}:\\d\\d:\\d\\d [AP]M"));
    assertTrue(f.describe().contains("currentdate([outputformat])"));
  }

  @Test
  public void jsonEscapesNamesAndItems() throws Exception {
    JsonElement root = new JsonElement("r", JsonElement.TYPE_OBJECT, null);
    JsonElement list = new JsonElement("a\"b", JsonElement.TYPE_ARRAY, null);
    list.addChild(new JsonElement(null, "q\"\\", JsonElement.TYPE_STRING));
    root.addChild(list);
    StringBuilder sb = new StringBuilder();
    root.appendJson("", sb, false);
    // Both the name a"b and the item q"\ get a backslash before each quote and backslash, and the
    // child with no name is written as a bare array item.
    assertEquals("{\"a\\\"b\":[\"q\\\"\\\\\"]}", sb.toString());
  }

  @Test
  public void dayOfMonth() throws Exception {
    DayOfMonthFunction f = new DayOfMonthFunction();
    assertEquals("17", f.evaluate("2024-03-17", null));
    // The second argument is the input's pattern, and the day prints without a leading zero.
    assertEquals("5", f.evaluate("05.03.2024", new String[] {"dd.MM.yyyy"}));
    try {
      f.evaluate("no date", null);
      fail();
    } catch (LookupException e) {
      assertEquals("DayOfMonth", e.getSource());
    }
  }

  @Test
  public void indexOf() throws Exception {
    IndexOfFunction f = new IndexOfFunction();
    assertEquals("2", f.evaluate("hello", new String[] {"l"}));
    // The optional second argument is a start position: from 3 the next l is at 3, and a start of
    // 99, beyond the text, still finds o at 4.
    assertEquals("3", f.evaluate("hello", new String[] {"l", "3"}));
    assertEquals("4", f.evaluate("hello", new String[] {"o", "99"}));
    try {
      f.evaluate("hello", new String[0]);
      fail();
    } catch (LookupException e) {
      assertEquals("You must set at least one parameter.", e.getMessage());
    }
  }

  @Test
  public void standardSpecifiers() {
    DateTime t = at(2024, 3, 17, 14, 5, 9, 50);
    String[] cases = {"d", "3/17/2024", "D", "Sunday, March 17, 2024", "f", "Sunday, March 17, 2024 2:05 PM",
        "F", "Sunday, March 17, 2024 2:05:09 PM", "g", "3/17/2024 2:05 PM", "G", "3/17/2024 2:05:09 PM",
        "r", "Sun, 17 Mar 2024 13:05:09 GMT", "s", "2024-03-17T14:05:09", "t", "2:05 PM", "T", "2:05:09 PM"};
    // Each pair is a specifier and its expected text; r turns 14:05 at +01:00 into 13:05 GMT.
    for (int i = 0; i < cases.length; i += 2) assertEquals(cases[i], cases[i + 1], t.format(cases[i]));
    // A blank specifier formats as G.
    assertEquals(t.format("G"), t.format(" "));
    // file counts 100-nanosecond ticks, and 01:00 at +01:00 is the Unix epoch, which is
    // 116444736000000000 of them.
    assertEquals("116444736000000000", at(1970, 1, 1, 1, 0, 0, 0).format("file"));
  }

  @Test
  public void customPatterns() {
    DateTime t = at(2007, 3, 7, 9, 5, 9, 50);
    assertEquals("03/07/07", t.format("MM/dd/yy"));
    // %y is the short year alone (7), yyyy the full year, and t the first letter of AM.
    assertEquals("7 2007 A", t.format("%y yyyy t"));
    // FFF drops the trailing zeros of the milliseconds (050 gives 05) while fff keeps three
    // digits; zzz gives the offset with minutes and z only the hours.
    assertEquals("09.05 09.050 +01:00 +1", t.format("ss.FFF ss.fff zzz z"));
    // With zero milliseconds FFF prints nothing, and the dot before it goes too.
    assertEquals("09", at(2007, 3, 7, 9, 5, 9, 0).format("ss.FFF"));
    // Quoted text and backslash-escaped letters print as written, and H gives the hour without
    // padding.
    assertEquals("Wed 'at' 9h T", t.format("ddd \"'at'\" H\\h \\T"));
  }

  @Test
  public void parsing() throws Exception {
    DateTime ref = at(2024, 3, 17, 14, 5, 9, 50);
    // The GMT text is read into +01:00, so 13:05 becomes 14:05.
    assertEquals("2024-03-17T14:05:09", FormatterUtil.parseDate("Sun, 17 Mar 2024 13:05:09 GMT", ref, null).format("s"));
    // 23:30 UTC is 00:30 of the next day at +01:00, so the day is 18.
    assertEquals(18, FormatterUtil.parseDate("2024-03-17T23:30:00Z", ref, null).getDay());
    // A time alone takes its date from ref.
    assertEquals("3/17/2024 10:30:00 AM", FormatterUtil.parseDate("10:30", ref, null).format("G"));
    // The third argument names the format of the text, and file ticks parse back to the same
    // instant.
    assertEquals("2024-03-17T14:05:09", FormatterUtil.parseDate(ref.format("file"), ref, "file").format("s"));
    // d reads a month/day/year date and sets the time to midnight.
    assertEquals("2024-03-17T00:00:00", FormatterUtil.parseDate("3/17/2024", ref, "d").format("s"));
  }
}

/*
 * Runs EncryptedKeyInserter over small documents and gathers its output and log lines in the
 * test's fields. insert feeds the text as UTF-8, sets the log level, splits the paths and the keys
 * at spaces into two lists, and returns what the XmlOutput received. ended records that end() was
 * called.
 */
package PelvoRia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class EncryptedKeyInserterTest {
  final List<String> log = new ArrayList<String>();
  final StringBuilder out = new StringBuilder();
  boolean ended;

  String insert(String xml, int level, String paths, String keys) {
    EncryptedKeyInserter eki = new EncryptedKeyInserter();
    eki.setInput(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    eki.setLog((l, line) -> log.add(l + " " + line), level);
    StringList xPaths = new StringList(), encryptedKeys = new StringList();
    // Paths and keys pair by position: the i-th key goes into each element whose XPath is the i-th
    // path.
    xPaths.addAll(Arrays.asList(paths.split(" ")));
    encryptedKeys.addAll(Arrays.asList(keys.split(" ")));
    eki.insertEncryptedKeys(new XmlOutput() {
      public void write(int kind, String s) {
        out.append(s);
      }

      public void end() {
        ended = true;
      }
    }, encryptedKeys, xPaths);
    return out.toString();
  }

  @Test
  public void insertsKeysAtMatchingElementsAndLogs() {
    String xml = "<?xml version=\"1.0\"?><r xmlns:p=\"urn:x\" a=\"1&amp;&quot;\"><p:x>t&lt;</p:x><y/><!--c--><p:x/></r>";
    // Each key is written right after the start tag of a matching element, before its content. The
    // empty y comes back as <y></y> because start and end tags are written separately, and escaped
    // text and attributes stay escaped.
    assertEquals("<?xml version=\"1.0\"?><r xmlns:p=\"urn:x\" a=\"1&amp;&quot;\"><p:x><K1/>t&lt;</p:x><y><K2/></y>"
        + "<!--c--><p:x><K1/></p:x></r>", insert(xml, 1, "/r/p:x /r/y", "<K1/> <K2/>"));
    assertTrue(ended);
    // At level 1 the log holds the start line with the paths joined by commas, one line per
    // insertion and a closing line.
    assertEquals(Arrays.asList("1 Starting to insert EncryptedKeys. XPaths: /r/p:x,/r/y.",
        "1 Inserting EncryptedKey at XPath \"/r/p:x\", content: <K1/>.",
        "1 Inserting EncryptedKey at XPath \"/r/y\", content: <K2/>.",
        "1 Inserting EncryptedKey at XPath \"/r/p:x\", content: <K1/>.", "1 EncryptedData generated."), log);
  }

  @Test
  public void insertsAtDocumentElementForRootPathAndLogsXmlWhenVerbose() {
    // The path / matches the document element, so <K/> goes right after <r>; the comment before
    // the root is copied as well.
    String result = insert("<!--c--><r><a/></r>", 3, "/r/a /", "<A/> <K/>");
    assertEquals("<!--c--><r><K/><a><A/></a></r>", result);
    assertTrue(log.contains("1 Inserting EncryptedKey at XPath \"/\", content: <K/>."));
    // At level 3 the verbose label is followed by a line holding the whole result.
    int i = log.indexOf("3 Encrypted XML with encrypted keys:");
    assertEquals("3 " + result, log.get(i + 1));
  }
}

/*
 * Drives ByteBufferAdapter in text mode and then in block mode. Each call made without keys, or
 * out of order, throws the wrapped exception that HmacWrapperTest.assertWrapped checks. Text
 * transformed with the flag false turns back into the input after setFlagValue(true), and the
 * block API must yield the same bytes from streamed pieces.
 */
package PelvoRia;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.Test;

public class ByteBufferAdapterTest {
  @Test
  public void textBlocksAndStreamsRunTheEngine() {
    List<String> log = new ArrayList<String>();
    // The logger joins level and message with no separator, so "2Block b1 ..." is a level 2 line.
    ByteBufferAdapter a = new ByteBufferAdapter((l, m) -> log.add(l + m));
    assertTrue(log.isEmpty());
    HmacWrapperTest.assertWrapped(() -> a.transformText("no key"));
    byte[] key = "0123456789abcdef".getBytes(), iv = "iv-bytes".getBytes();
    a.setKeys(key, iv, null);
    String enc = a.transformText("hello, world");
    a.setFlagValue(true);
    assertEquals("hello, world", a.transformText(enc));
    HmacWrapperTest.assertWrapped(() -> a.transformText("not base64!"));

    // Streaming fails before setPrimaryKeysQuad and startBlock.
    HmacWrapperTest.assertWrapped(() -> a.setStream(new ByteArrayInputStream(new byte[1])));
    a.setPrimaryKeysQuad(key, iv, null, null);
    a.setPrimaryName("b1");
    a.startBlock();
    // A second startBlock while a block is open fails.
    HmacWrapperTest.assertWrapped(a::startBlock);
    a.setStream(new ByteArrayInputStream("hello, ".getBytes()));
    a.setStream(new ByteArrayInputStream("world".getBytes()));
    a.endBlock();
    // The two streamed pieces join to the same plaintext as the text call, so the block's bytes
    // Base64-encode to enc.
    assertEquals(enc, Base64.getEncoder().encodeToString(a.getPrimaryBytes()));
    assertEquals("2Block b1 ended with 16 bytes", log.get(log.size() - 1));
    // resetEngine drops the block's bytes, and endBlock then has no open block to end.
    a.resetEngine();
    assertNull(a.getPrimaryBytes());
    HmacWrapperTest.assertWrapped(a::endBlock);
  }
}

/*
 * Checks SplitFileOutputStream, which spreads one run of bytes over numbered part files. The "?"
 * run in the path takes the zero-padded part index, and each part holds at most the given byte
 * count. A helper opens and closes a stream only to read back the error code that a failed open
 * carries. A last test checks one seed that NumericSeed.normalizeSeed changes.
 */
package PelvoRia;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SplitFileOutputStreamTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Returns -1 when the open succeeds, otherwise the code of the CryptoException thrown; false
   * asks not to overwrite existing parts.
   */
  static int code(String path, long max) {
    try {
      new SplitFileOutputStream(path, max, false).close();
      return -1;
    } catch (Exception e) {
      return ((CryptoException) e).getCode();
    }
  }

  @Test
  public void splitsIntoNumberedPartsAndRefusesOverwrite() throws Exception {
    String path = tmp.getRoot() + File.separator + "out??.bin";
    SplitFileOutputStream s = new SplitFileOutputStream(path, 4, false);
    // Bytes 1 to 9 plus the single byte 10 make 10 bytes; at 4 per part that is 4, 4 and 2 in
    // out00, out01 and out02, so the index ends at 3.
    s.write(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, 1, 9);
    s.write(10);
    s.close();
    assertEquals(3, s.getFileIndex());
    long[] sizes = {4, 4, 2};
    for (int i = 0; i < 3; i++) {
      assertEquals(sizes[i], new File(tmp.getRoot(), "out0" + i + ".bin").length());
    }
    // out00.bin now exists and overwriting is off, so a second open gives code 8; a folder that
    // does not exist gives code 3.
    assertEquals(8, code(path, 4));
    assertEquals(3, code(tmp.getRoot() + "/none/x.bin", 0));
    // With overwrite on, reopening and closing without writing leaves the first part empty.
    new SplitFileOutputStream(path, 4, true).close();
    assertEquals(0, new File(tmp.getRoot(), "out00.bin").length());
  }

  @Test
  public void numbersLeadingPlaceholder() throws Exception {
    // A path that starts with "?" is relative: the parts go to the working folder, under the temporary folder's name.
    String name = tmp.getRoot().getName();
    File a = new File("00" + name), b = new File("01" + name);
    try {
      SplitFileOutputStream s = new SplitFileOutputStream("??" + name, 2, true);
      // Three bytes at two per part: the "00" part gets 2 bytes and the "01" part gets 1.
      s.write(new byte[3], 0, 3);
      s.close();
      assertEquals("2 1", a.length() + " " + b.length());
    } finally {
      // Deleted in finally so the parts never stay in the working folder, even when the assertion
      // fails.
      a.delete();
      b.delete();
    }
  }

  @Test
  public void numericSeed() {
    NumericSeed n = new NumericSeed();
    n.setSeed("12340678".getBytes());
    n.normalizeSeed();
    // The expected text differs from the input only in the sixth digit, 6 becoming 7.
    assertEquals("12340778", new String(n.seed));
  }
}

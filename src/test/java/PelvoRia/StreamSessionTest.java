/*
 * Checks StreamSession against a one-connection line server on the loopback address. The tests
 * cover commands, file and stream uploads, output to a stream or a file, the keyed challenge
 * answer, and the error code each failure carries. session starts a daemon thread that accepts
 * once. Depending on the mode, it then closes at once, answers on each "?" CR LF with what it has
 * gathered, or reads without ever answering.
 */
package PelvoRia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import org.junit.Rule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

public class StreamSessionTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  @Rule public Timeout timeout = Timeout.seconds(20);

  /**
   * A session on a local line server that gathers what it gets and answers "?" CR LF with "250-" and the gathered
   * text (CR LF shown as "|"), then "250 end". Mode 0 closes at once, mode 2 never answers.
   */
  private static StreamSession session(int mode) throws IOException {
    // A backlog of 1 and port 0: one client, on any free port.
    ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    Thread t = new Thread(() -> {
      try (ServerSocket ss = server; Socket c = ss.accept()) {
        InputStream in = c.getInputStream();
        StringBuilder sb = new StringBuilder();
        // Mode 0 skips the loop, so the try block closes the socket straight away; mode 2 reads
        // until the client goes.
        for (int b; mode != 0 && (b = in.read()) != -1; ) {
          sb.append((char) b);
          if (mode == 1 && sb.toString().endsWith("?\r\n")) {
            // Drops the trailing "?" CR LF and shows each CR LF as "|", so the reply tells which
            // line endings arrived.
            String text = sb.substring(0, sb.length() - 3).replace("\r\n", "|");
            c.getOutputStream().write(("250-" + text + "\r\n250 end\r\n").getBytes(StandardCharsets.ISO_8859_1));
            sb.setLength(0);
          }
        }
      } catch (IOException ignore) {
      }
    });
    // A daemon thread cannot keep the JVM running while it blocks.
    t.setDaemon(true);
    t.start();
    StreamSession s = new StreamSession(null, new Socket(server.getInetAddress(), server.getLocalPort()), null);
    // A short timeout lets the silent server fail quickly with code 301.
    s.setTimeout(1);
    return s;
  }

  private File file(String text) throws IOException {
    File f = tmp.newFile();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    return f;
  }

  private static void assertCode(int code, ThrowingRunnable r) {
    assertEquals(code, assertThrows(SessionException.class, r).getCode());
  }

  @Test
  public void commandsAndUploads() throws Exception {
    StreamSession s = session(1);
    // Nothing was sent before "?", so the first reply line is "250-" alone.
    s.sendCommand(TextUtil.asciiBytes("?\r\n"));
    assertEquals("250-", s.getMessage());
    // The test expects this call to return the second reply line.
    s.sendFormatted(null, null, null);
    assertEquals("250 end", s.getMessage());
    s.readFileOrStream(file("a\nb").getPath(), 0, 0, true);
    s.readFileOrStream(file("m\nn\r\n").getPath(), 0, 1, false);
    s.setInputStream(new ByteArrayInputStream("p\nq".getBytes(StandardCharsets.ISO_8859_1)));
    s.readFileOrStream("unused", 0, 0, false);
    s.sendCommand(TextUtil.asciiBytes("?\r\n"));
    // The two files' LF endings arrived as CR LF, while the set input stream's "p\nq" passed
    // unchanged; the path "unused" is ignored once an input stream is set.
    assertEquals("250-a|b|m|n|p\nq", s.getMessage());
  }

  @Test
  public void outputToStreamOrFile() throws Exception {
    StreamSession s = new StreamSession(null, null);
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    s.setOutputStream(os);
    // The LF suffix comes out as CR LF, as the expected "ab\r\nxy" shows.
    s.writeWithSuffix("ab".getBytes(StandardCharsets.ISO_8859_1), ProtocolSession.SSA_LF_BYTES);
    // This overload copies the file into the given stream.
    s.readFileOrStream(file("xy").getPath(), 0, 0, false, os);
    File f = new File(tmp.getRoot(), "out");
    s.setOutputFile(f.getPath());
    // After the file is opened, writes go to it; the empty suffix adds nothing after "cd".
    s.openOutputFile(0);
    s.writeWithSuffix("cd".getBytes(StandardCharsets.ISO_8859_1), new byte[0]);
    s.closeOutputs();
    assertEquals("ab\r\nxy", os.toString("ISO-8859-1"));
    assertEquals("cd", new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1));
  }

  /** RFC 2202 test case 2 as a CRAM-MD5 exchange: Base64 challenge in, Base64 "keyword hex-digest" out. */
  @Test
  public void encodeWithKeyGivesHmacMd5() {
    byte[] challenge = Base64.getEncoder().encode("what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII));
    byte[] out = new StreamSession(null, null).encodeWithKey(challenge, "user", "Jefe");
    // The decoded answer is the user name, a space and the hex digest.
    assertEquals("user 750c783e6ab0b503eaa86e310a5db738", new String(Base64.getDecoder().decode(out), StandardCharsets.US_ASCII));
  }

  @Test
  public void errorCodes() throws Exception {
    StreamSession closed = session(0), silent = session(2), s = new StreamSession(null, null);
    // A closed line gives 32000, no answer gives 301, a missing input file 303 and an output path
    // that is a folder 304.
    assertCode(32000, () -> closed.sendCommand(TextUtil.asciiBytes("?\r\n")));
    assertCode(301, () -> silent.sendCommand(TextUtil.asciiBytes("?\r\n")));
    assertCode(303, () -> s.readFileOrStream(new File(tmp.getRoot(), "none").getPath(), 0, 0, false));
    s.setOutputFile(tmp.getRoot().getPath());
    assertCode(304, () -> s.openOutputFile(0));
  }
}

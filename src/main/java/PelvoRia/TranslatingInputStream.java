/*
 * Wraps a stream and turns each LF that does not follow a CR into CR LF: read returns the CR first
 * and the LF on the next call, so one input byte can yield two output bytes.
 */
package PelvoRia;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Text transfer: every bare LF becomes CR LF, the network line end.
 */
class TranslatingInputStream extends FilterInputStream {
  private int last = -1;
  private boolean lfPending;

  TranslatingInputStream(InputStream in) {
    super(in);
  }

  @Override
  public int read() throws IOException {
    if (lfPending) {
      lfPending = false;
      return last = '\n';
    }
    int c = in.read();
    // last holds the byte returned before, so an LF that already follows a CR passes unchanged;
    // the inserted LF also sets last, so it is never expanded again.
    if (c == '\n' && last != '\r') {
      lfPending = true;
      c = '\r';
    }
    return last = c;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int n = 0;
    for (int c; n < len && (c = read()) != -1; ) b[off + n++] = (byte) c;
    // Returns -1 only when nothing was read and len is positive; a request of length 0 returns 0.
    return n == 0 && len > 0 ? -1 : n;
  }
}

package PelvoRia;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte buffer, safe to share between the reader thread and the caller.
 */
class ByteQueue {
  private byte[] data = new byte[256];
  private int size;

  synchronized void append(byte[] b) {
    if (size + b.length > data.length) data = Arrays.copyOf(data, Math.max(2 * data.length, size + b.length));
    System.arraycopy(b, 0, data, size, b.length);
    size += b.length;
  }

  /** Appends the text one byte per char, the inverse of TextUtil.asString. */
  synchronized void appendText(String s) {
    append(s.getBytes(StandardCharsets.ISO_8859_1));
  }

  /** The first position of the pattern, or -1. */
  synchronized int indexOf(byte[] p) {
    outer:
    for (int i = 0; i + p.length <= size; i++) {
      for (int j = 0; j < p.length; j++)
        if (data[i + j] != p[j]) continue outer;
      return i;
    }
    return -1;
  }

  synchronized byte[] getBytes() {
    return Arrays.copyOf(data, size);
  }

  synchronized void remove(int start, int n) {
    System.arraycopy(data, start + n, data, start, size - start - n);
    size -= n;
  }

  synchronized int size() {
    return size;
  }

  synchronized void clear() {
    size = 0;
  }
}

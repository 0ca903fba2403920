package PelvoRia;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File helpers of the protocol sessions.
 */
final class FileUtil {
  /** Opens the file for writing from its start, its old content dropped and reserveSize bytes reserved. */
  static RandomAccessFile openOutput(String path, long reserveSize) throws IOException {
    RandomAccessFile raf = new RandomAccessFile(path, "rw");
    try {
      raf.setLength(Math.max(reserveSize, 0));
    } catch (IOException e) {
      raf.close();
      throw e;
    }
    return raf;
  }
}

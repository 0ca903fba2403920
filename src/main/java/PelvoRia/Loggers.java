package PelvoRia;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/**
 * The log files, one logger per path. A logger writes the lines whose level is within its
 * verbosity, and starts a new file beside the old one, with the date and time appended to its
 * name, once the file has reached its maximum size.
 */
public class Loggers {
  private static final Hashtable<String, FileLog> logs = new Hashtable<String, FileLog>();

  /** The logger of the file; an empty path gives a logger that writes nothing. */
  public static synchronized Logger2 forFile(String path) {
    if (path == null || path.length() == 0) return new FileLog(null);
    FileLog log = logs.get(path);
    if (log == null) logs.put(path, log = new FileLog(new File(path)));
    return log;
  }

  /** Sets the verbosity and the maximum file size (such as "10MB"; empty for no limit) of a log. */
  public static void configure(String path, int verbosity, String maxSize) {
    FileLog log = (FileLog) forFile(path);
    log.verbosity = verbosity;
    log.maxSize = parseSize(maxSize);
  }

  static long parseSize(String size) {
    String s = size == null ? "" : size.trim().toUpperCase();
    if (s.length() == 0) return 0;
    long unit = 1;
    if (s.endsWith("KB")) unit = 1L << 10;
    else if (s.endsWith("MB")) unit = 1L << 20;
    else if (s.endsWith("GB")) unit = 1L << 30;
    if (unit > 1) s = s.substring(0, s.length() - 2).trim();
    else if (s.endsWith("B")) s = s.substring(0, s.length() - 1).trim();
    return Long.parseLong(s) * unit;
  }

  private static class FileLog implements Logger2 {
    private final File base;
    private File file;
    int verbosity = 1;
    long maxSize;

    FileLog(File file) {
      base = this.file = file;
    }

    public synchronized void log(int level, String message) {
      if (file == null || level > verbosity) return;
      String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());
      if (maxSize > 0 && file.length() >= maxSize) {
        String name = base.getName();
        int dot = name.lastIndexOf('.');
        String stamp = "_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
        name = dot > 0 ? name.substring(0, dot) + stamp + name.substring(dot) : name + stamp;
        file = new File(base.getAbsoluteFile().getParentFile(), name);
      }
      try {
        FileWriter w = new FileWriter(file, true);
        try {
          w.write(now + "\t" + level + "\t" + message + System.getProperty("line.separator"));
        } finally {
          w.close();
        }
      } catch (IOException e) {
        // A log that cannot be written must not fail the operation that logs.
      }
    }
  }
}

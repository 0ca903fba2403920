package PelvoRia;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * Base of the socket protocol sessions. A reader thread hands what it receives to receive() while the caller
 * waits for a reply; the caller's wait ends at the timeout.
 */
abstract class ProtocolSession {
  /** The protocol's line end. */
  static final byte[] SSA_LF_BYTES = {'\r', '\n'};

  /** Turns text into the bytes that are sent. */
  interface TextEncoder {
    byte[] encode(String s);
  }

  protected final Object lock = new Object();
  protected int state;
  /** 1 writes every send at once; 0 gathers the sends until flushWrites. */
  protected int sendMode;
  protected SessionException error;
  protected TextEncoder encoder = TextUtil::encode;
  /** Whether the session closes the streams it was handed. */
  protected boolean closeStreams;

  private final Socket conn;
  private final ByteQueue pending = new ByteQueue();
  private Thread reader;
  private volatile boolean running;
  private boolean waiting, blocking;
  protected int timeout;
  private long deadline;

  ProtocolSession(Object owner, Socket conn, Object drv) {
    this.conn = conn;
    running = conn != null && conn.isConnected() && !conn.isClosed();
    reset();
    updateState();
  }

  abstract void updateState();

  public abstract void receive(byte[] data, boolean useKey);

  public abstract void onBytesReceived(int count, byte[] data);

  public abstract void notifyError(int code, String message);

  /** Back to the start: no stored error, no gathered writes, sends gathered until flushed. */
  void reset() {
    error = null;
    sendMode = 0;
    pending.clear();
  }

  void setTimeoutSeconds(int seconds) {
    timeout = seconds;
  }

  /** Blocking sessions wait in stall(); others return at once and let the caller poll. */
  void setBlocking(boolean blocking) {
    this.blocking = blocking;
  }

  boolean isRunning() {
    return running;
  }

  /** 3 once the session is closed, else 0 (the phase decides). */
  int getForcedState() {
    return running ? 0 : 3;
  }

  /** 1 while a reply is awaited, else 0. */
  int getPhase() {
    return waiting ? 1 : 0;
  }

  boolean ownsStreams() {
    return closeStreams;
  }

  byte[] getDelimiter() {
    return SSA_LF_BYTES;
  }

  /** The connection's send buffer size, 0 when there is none. */
  int getBlockSize() {
    try {
      return conn == null ? 0 : conn.getSendBufferSize();
    } catch (IOException e) {
      return 0;
    }
  }

  /** Passes the error to notifyError and carries on. */
  void report(SessionException e) {
    notifyError(e.getCode(), e.getMessage());
  }

  void send(byte[] data, int exit) {
    send(data, 0, data.length, exit);
  }

  /** Sends raw bytes. exit 1 marks a command; any other send counts as transferred data. */
  void send(byte[] data, int off, int len, int exit) {
    if (!running) throw new SessionException(32000, "Not connected.");
    pending.append(Arrays.copyOfRange(data, off, off + len));
    if (sendMode == 1) flushWrites(0);
    if (exit != 1) onBytesReceived(len, data);
  }

  /** Writes the gathered sends once at least min bytes are gathered. */
  void flushWrites(int min) {
    int n = pending.size();
    if (n == 0 || n < min) return;
    try {
      conn.getOutputStream().write(pending.getBytes());
      pending.clear();
    } catch (IOException e) {
      SessionException se = new SessionException(32000, e.getMessage());
      fail(se);
      throw se;
    }
  }

  void setWaiting(boolean waiting) {
    synchronized (lock) {
      this.waiting = waiting;
      deadline = waiting && timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : 0;
      updateState();
      lock.notifyAll();
    }
  }

  /** Waits for the reader while a reply is awaited; past the timeout the session stops with error 301. */
  void stall() {
    synchronized (lock) {
      if (!waiting || !running) return;
      long left = deadline == 0 ? 0 : deadline - System.currentTimeMillis();
      if (deadline != 0 && left <= 0) fail(new SessionException(301, "Timeout."));
      else if (blocking) {
        try {
          lock.wait(left);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          fail(new SessionException(301, "Interrupted."));
        }
      }
    }
  }

  /** Starts the reader thread on the first call. */
  void beginReceive() {
    synchronized (lock) {
      if (reader != null || !running) return;
      reader = new Thread(this::readLoop, "session-reader");
      reader.setDaemon(true);
      reader.start();
    }
  }

  /** Stops the session: gathered sends go out first when flush is set; closeSocket closes the connection. */
  void close(boolean flush, boolean closeSocket) {
    synchronized (lock) {
      if (flush) {
        try {
          flushWrites(0);
        } catch (SessionException ignore) {
        }
      }
      pending.clear();
      running = false;
      waiting = false;
      if (closeSocket && conn != null) {
        try {
          conn.close();
        } catch (IOException ignore) {
        }
      }
      updateState();
      lock.notifyAll();
    }
  }

  private void fail(SessionException e) {
    synchronized (lock) {
      if (running && error == null) error = e;
      close(false, true);
    }
  }

  /** Each chunk is held until the caller waits for a reply, so no reply is lost before the wait begins. */
  private void readLoop() {
    byte[] b = new byte[8192];
    try {
      InputStream in = conn.getInputStream();
      for (int n; (n = in.read(b)) != -1; ) {
        synchronized (lock) {
          while (running && !waiting) lock.wait();
          if (!running) return;
          receive(Arrays.copyOf(b, n), false);
          lock.notifyAll();
        }
      }
    } catch (IOException e) {
      fail(new SessionException(32000, e.getMessage()));
    } catch (InterruptedException ignore) {
    }
    close(false, true);
  }
}

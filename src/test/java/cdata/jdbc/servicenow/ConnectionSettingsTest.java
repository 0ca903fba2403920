package cdata.jdbc.servicenow;

import static org.junit.Assert.*;

import PelvoRia.DefaultProviderConnection;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.PrivilegedActionException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.security.auth.Subject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectionSettingsTest {
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  static ServiceNowConnection connect(String settings) throws SQLException {
    return (ServiceNowConnection) new ServiceNowDriver().connect("jdbc:servicenow:OAuthAccessToken=tok;" + settings, new Properties());
  }

  /**
   * A server on this machine that records the request head and answers with an empty result, or
   * never answers; as a SOCKS5 proxy it first records the port asked for.
   */
  static List<String> serve(final ServerSocket server, final boolean answer, final boolean socks) {
    final List<String> head = new ArrayList<String>();
    Thread t = new Thread() {
      public void run() {
        try {
          Socket s = server.accept();
          if (socks) {
            DataInputStream handshake = new DataInputStream(s.getInputStream());
            handshake.readFully(new byte[handshake.readShort() & 0xff]);
            s.getOutputStream().write(new byte[] { 5, 0 });
            byte[] request = new byte[10];
            handshake.readFully(request);
            head.add("SOCKS " + request[0] + " port " + ((request[8] & 0xff) * 256 + (request[9] & 0xff)));
            s.getOutputStream().write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
          }
          BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
          for (String line; (line = in.readLine()) != null && line.length() > 0; ) head.add(line);
          if (!answer) return;
          OutputStream out = s.getOutputStream();
          out.write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 13\r\n\r\n{\"result\":[]}".getBytes("UTF-8"));
          out.flush();
          s.close();
        } catch (Exception ignored) {
        }
      }
    };
    t.setDaemon(true);
    t.start();
    return head;
  }

  @Test
  public void logLinesFollowVerbosityAndRollOver() throws Exception {
    File log = new File(dir.getRoot(), "driver.log");
    DefaultProviderConnection conn = new DefaultProviderConnection("test");
    conn.setProperty("OAuthAccessToken", "tok");
    conn.setProperty("Logfile", log.getPath());
    conn.setProperty("Verbosity", "3");
    conn.setProperty("MaxLogFileSize", "1KB");
    conn.open();
    conn.log("not written at level 5", 5);
    for (int i = 0; i < 30; i++) conn.log("line " + i + " of the log, long enough to fill a kilobyte soon", 3);
    String[] files = dir.getRoot().list();
    assertTrue(files.length >= 2);
    String all = new String(Files.readAllBytes(log.toPath()), "UTF-8");
    assertFalse(all.contains("level 5"));
    assertTrue(all.contains("\t3\tline 0 of the log"));
    assertTrue(log.length() >= 1024);
    for (String f : files) if (!f.equals("driver.log")) assertTrue(f, f.matches("driver_\\d{8}_\\d{6}_\\d{3}\\.log"));
  }

  @Test
  public void kerberosFailureIsLoggedAtLevelZeroAndThrown() throws Exception {
    File log = new File(dir.getRoot(), "kerberos.log");
    ServiceNowConnection conn = connect("Instance=http://127.0.0.1:1;KerberosSPN=host.invalid;Logfile=" + log.getPath());
    try {
      Subject.doAs(new Subject(), conn);
      fail();
    } catch (PrivilegedActionException expected) {
      String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
      assertTrue(text, text.contains("\t0\t" + expected.getException().getMessage()));
    }
  }

  @Test
  public void requestsGoThroughTheProxyAndTimeOut() throws Exception {
    ServerSocket proxy = new ServerSocket(0);
    List<String> head = serve(proxy, true, false);
    connect("Instance=http://instance.invalid;ProxyAutoDetect=false;ProxyServer=127.0.0.1;ProxyPort=" + proxy.getLocalPort()
        + ";ProxyUser=u;ProxyPassword=p").testConnection();
    assertTrue(head.get(0), head.get(0).startsWith("GET http://instance.invalid/api/now/table/"));
    assertTrue(head.contains("Proxy-Authorization: Basic dTpw"));
    assertTrue(head.contains("Authorization: Bearer tok"));
    proxy.close();

    ServerSocket socks = new ServerSocket(0);
    head = serve(socks, true, true);
    connect("Instance=http://127.0.0.1:9;FirewallType=SOCKS5;FirewallServer=127.0.0.1;FirewallPort=" + socks.getLocalPort()).testConnection();
    assertEquals("SOCKS 5 port 9", head.get(0));
    assertTrue(head.get(1), head.get(1).startsWith("GET /api/now/table/"));
    socks.close();

    ServerSocket silent = new ServerSocket(0);
    serve(silent, false, false);
    long start = System.currentTimeMillis();
    try {
      connect("Timeout=1;Instance=http://127.0.0.1:" + silent.getLocalPort()).testConnection();
      fail();
    } catch (Exception expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("timed out"));
      assertTrue(System.currentTimeMillis() - start < 10000);
    }
    silent.close();
  }
}

/*
 * Checks connection settings of ServiceNowConnection: log levels and rollover, the logging of
 * Kerberos failures, HTTP and SOCKS5 proxies and the request timeout. It also checks token refresh
 * through a proxy, proxy and tunnel authentication schemes, the default OAuth settings file and
 * what each verbosity records. serve runs a raw socket server on a daemon thread and records each
 * request head and body into a list that the test reads back. Most tests therefore assert on the
 * exact lines the driver sent. connect starts every URL with a fixed access token.
 */
package cdata.jdbc.servicenow;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import PelvoRia.DefaultProviderConnection;
import com.sun.net.httpserver.HttpServer;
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
import standin.ServiceNowStandIn;

public class ConnectionSettingsTest {
  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  static ServiceNowConnection connect(String settings) throws SQLException {
    return (ServiceNowConnection) new ServiceNowDriver().connect("jdbc:servicenow:OAuthAccessToken=tok;" + settings, new Properties());
  }

  /**
   * A server on this machine that records each request's head and body and answers with an empty
   * result (with a challenge, 407 while the request has no Proxy-Authorization), or never answers;
   * as a SOCKS5 proxy it first records the user and password, then the port asked for.
   */
  static List<String> serve(final ServerSocket server, final boolean answer, final boolean socks, final String challenge) {
    final List<String> head = new ArrayList<String>();
    // Serves one connection at a time until the server socket is closed; the failing accept then
    // ends the loop through the ignored catch.
    Thread t = new Thread() {
      public void run() {
        try {
          while (true) {
            Socket s = server.accept();
            if (socks) {
              DataInputStream handshake = new DataInputStream(s.getInputStream());
              // The short's low byte is the count of offered methods, which are read and
              // discarded; the reply 5, 2 picks user name and password.
              handshake.readFully(new byte[handshake.readShort() & 0xff]);
              s.getOutputStream().write(new byte[] { 5, 2 });
              // Here the short's low byte is the user name length, and one more byte then gives
              // the password length.
              byte[] user = new byte[handshake.readShort() & 0xff], password;
              handshake.readFully(user);
              handshake.readFully(password = new byte[handshake.read()]);
              head.add("SOCKS user " + new String(user) + ":" + new String(password));
              s.getOutputStream().write(new byte[] { 1, 0 });
              // A ten-byte connect request with a four-byte address: byte 0 is the version and
              // bytes 8 and 9 the port, high byte first, so 0 and 9 give port 9.
              byte[] request = new byte[10];
              handshake.readFully(request);
              head.add("SOCKS " + request[0] + " port " + ((request[8] & 0xff) * 256 + (request[9] & 0xff)));
              // Reports success; the HTTP request then follows on the same socket.
              s.getOutputStream().write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            // from marks where this request's lines start, so the challenge check below looks only
            // at this request.
            int from = head.size(), length = 0;
            // Header lines are recorded up to the blank line, and Content-Length sets how many
            // body characters are read.
            for (String line; (line = in.readLine()) != null && line.length() > 0; head.add(line)) {
              if (line.startsWith("Content-Length: ")) length = Integer.parseInt(line.substring(16));
            }
            char[] body = new char[length];
            in.read(body);
            head.add(new String(body));
            // A silent server returns without answering, which leaves the client to time out.
            if (!answer) return;
            OutputStream out = s.getOutputStream();
            // Answers 407 with the challenge while this request has no Proxy-Authorization header
            // in any case; otherwise it answers 200 with a 13-character empty JSON result.
            out.write((challenge != null && !head.subList(from, head.size()).toString().toLowerCase().contains("proxy-authorization")
                ? "HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: " + challenge + "\r\nConnection: close\r\nContent-Length: 0\r\n\r\n"
                : "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 13\r\n\r\n{\"result\":[]}").getBytes("UTF-8"));
            out.flush();
            s.close();
          }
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
    // Verbosity 3 leaves this level-5 line out.
    conn.log("not written at level 5", 5);
    // Thirty long lines go past the 1KB limit, so the log rolls over at least once.
    for (int i = 0; i < 30; i++) conn.log("line " + i + " of the log, long enough to fill a kilobyte soon", 3);
    String[] files = dir.getRoot().list();
    assertTrue(files.length >= 2);
    String all = new String(Files.readAllBytes(log.toPath()), "UTF-8");
    assertFalse(all.contains("level 5"));
    // Each entry has a tab, its level and another tab before the text.
    assertTrue(all.contains("\t3\tline 0 of the log"));
    assertTrue(log.length() >= 1024);
    // Rolled files carry groups of eight, six and three digits in their names.
    for (String f : files) if (!f.equals("driver.log")) assertTrue(f, f.matches("driver_\\d{8}_\\d{6}_\\d{3}\\.log"));
  }

  @Test
  public void kerberosFailureIsLoggedAtLevelZeroAndThrown() throws Exception {
    File log = new File(dir.getRoot(), "kerberos.log");
    // Port 1 and an SPN under .invalid make Kerberos fail. The connection runs as the privileged
    // action, and its failure must appear in the log at level 0 with the same message.
    ServiceNowConnection conn = connect("Instance=http://127.0.0.1:1;KerberosSPN=host.invalid;Logfile=" + log.getPath());
    try {
      Subject.doAs(new Subject(), conn);
      fail();
    } catch (PrivilegedActionException expected) {
      String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
      // doAs wraps the failure, so getException gives the message that was logged.
      assertTrue(text, text.contains("\t0\t" + expected.getException().getMessage()));
    }
  }

  @Test
  public void requestsGoThroughTheProxyAndTimeOut() throws Exception {
    ServerSocket proxy = new ServerSocket(0);
    List<String> head = serve(proxy, true, false, null);
    // The proxy must get the absolute URL in the request line and the Basic header expected for
    // user u and password p, with no challenge sent, plus the bearer token.
    connect("Instance=http://instance.invalid;ProxyAutoDetect=false;ProxyServer=127.0.0.1;ProxyPort=" + proxy.getLocalPort()
        + ";ProxyUser=u;ProxyPassword=p").testConnection();
    assertTrue(head.get(0), head.get(0).startsWith("GET http://instance.invalid/api/now/table/"));
    assertTrue(head.contains("Proxy-Authorization: Basic dTpw"));
    assertTrue(head.contains("Authorization: Bearer tok"));
    proxy.close();

    ServerSocket socks = new ServerSocket(0);
    head = serve(socks, true, true, null);
    // The SOCKS5 server records the firewall user and password, then port 9 from the instance URL,
    // and the HTTP request line that follows uses only the path.
    connect("Instance=http://127.0.0.1:9;FirewallType=SOCKS5;FirewallServer=127.0.0.1;FirewallUser=fu;FirewallPassword=fp;FirewallPort=" + socks.getLocalPort()).testConnection();
    assertEquals("SOCKS user fu:fp", head.get(0));
    assertEquals("SOCKS 5 port 9", head.get(1));
    assertTrue(head.get(2), head.get(2).startsWith("GET /api/now/table/"));
    socks.close();

    ServerSocket silent = new ServerSocket(0);
    serve(silent, false, false, null);
    long start = System.currentTimeMillis();
    try {
      // Timeout=1 against the silent server must fail with "timed out" in well under ten seconds.
      connect("Timeout=1;Instance=http://127.0.0.1:" + silent.getLocalPort()).testConnection();
      fail();
    } catch (Exception expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("timed out"));
      assertTrue(System.currentTimeMillis() - start < 10000);
    }
    silent.close();
  }

  @Test
  public void tokenRefreshGoesThroughTheProxyWithItsFormEncoded() throws Exception {
    ServerSocket proxy = new ServerSocket(0);
    List<String> head = serve(proxy, true, false, null);
    try {
      // InitiateOAuth=REFRESH makes the connect post to the token endpoint through the proxy; a
      // failed connect is ignored, because only what reached the proxy is checked.
      connect("Timeout=5;InitiateOAuth=REFRESH;OAuthRefreshToken=ab+cd/ef==;OAuthSettingsLocation=" + new File(dir.getRoot(), "o.txt") + ";Instance=http://instance.invalid;ProxyAutoDetect=false;ProxyServer=127.0.0.1;ProxyPort=" + proxy.getLocalPort());
    } catch (SQLException ignored) {
    }
    assertEquals("POST http://instance.invalid/oauth_token.do HTTP/1.1", head.get(0));
    // The refresh token's "+", "/" and "=" are percent-encoded in the form body, and the empty
    // client id and secret are still sent.
    assertTrue(head.toString(), head.contains("grant_type=refresh_token&client_id=&client_secret=&refresh_token=ab%2Bcd%2Fef%3D%3D"));
    proxy.close();
  }

  @Test
  public void proxyAndTunnelCredentialsAnswerTheirChallenges() throws Exception {
    String proxy = "ProxyAutoDetect=false;ProxyServer=127.0.0.1;ProxyUser=u;ProxyPassword=p;ProxyAuthScheme=";
    // Each case gives the instance URL, the settings up to the port, the challenge, the start of
    // the first request line, and the header that must follow the challenge or null where none
    // may. HTTPS targets open a CONNECT tunnel, while HTTP ones send GET with the full URL.
    String[][] cases = {
      { "https://127.0.0.1:9", proxy + "BASIC;ProxyPort=", "Basic realm=\"r\"", "CONNECT 127.0.0.1:9", "Proxy-authorization: Basic dTpw" },
      { "http://instance.invalid", proxy + "DIGEST;ProxyPort=", "Digest realm=\"r\", nonce=\"n\"", "GET http", "Proxy-authorization: Digest username=\"u\"" },
      { "http://instance.invalid", proxy + "NTLM;ProxyPort=", "NTLM", "GET http", "Proxy-authorization: NTLM TlRMTVNTUAAB" },
      { "http://instance.invalid", proxy + "NONE;ProxyPort=", "Basic realm=\"r\"", "GET http", null },
      { "https://127.0.0.1:9", "FirewallType=TUNNEL;FirewallServer=127.0.0.1;FirewallUser=fu;FirewallPassword=fp;FirewallPort=", "Basic realm=\"r\"",
        "CONNECT 127.0.0.1:9", "Proxy-authorization: Basic ZnU6ZnA=" } };
    for (String[] c : cases) {
      ServerSocket server = new ServerSocket(0);
      List<String> head = serve(server, true, false, c[2]);
      try {
        connect("Timeout=5;Instance=" + c[0] + ";" + c[1] + server.getLocalPort()).testConnection();
      } catch (Exception ignored) {
      }
      String all = head.toString();
      // A null expectation means that no "Proxy-a" text appears anywhere in the recorded requests.
      assertTrue(all, head.get(0).startsWith(c[3]) && (c[4] == null ? !all.contains("Proxy-a") : all.contains(c[4])));
      server.close();
    }
    // A connection that names NONE sends none of the credentials another connection gave the same proxy.
    ServerSocket server = new ServerSocket(0);
    List<String> head = serve(server, true, false, "Basic realm=\"r\"");
    // BASIC runs first against the same proxy, and the list is cleared before each run, so only
    // the NONE connection's requests remain to be checked.
    for (String scheme : new String[] { "BASIC", "NONE" }) {
      head.clear();
      try {
        connect("Timeout=5;Instance=https://127.0.0.1:9;" + proxy + scheme + ";ProxyPort=" + server.getLocalPort()).testConnection();
      } catch (Exception ignored) {
      }
    }
    assertFalse(head.toString(), head.toString().contains("Proxy-a"));
    server.close();
  }

  @Test
  public void tokensAreKeptInTheDefaultSettingsFile() throws Exception {
    // Runs only where APPDATA is unset; the expected file lies under user.home.
    assumeTrue(System.getenv("APPDATA") == null);
    HttpServer server = ServiceNowStandIn.start(0);
    String home = System.getProperty("user.home");
    // user.home points at the temporary folder and is restored in finally.
    System.setProperty("user.home", dir.getRoot().getPath());
    try {
      String url = "jdbc:servicenow:InitiateOAuth=GETANDREFRESH;OAuthClientId=standin-client;OAuthClientSecret=standin-secret;Instance=http://127.0.0.1:"
          + server.getAddress().getPort();
      new ServiceNowDriver().connect(url + ";Username=admin;Password=admin", new Properties());
      // The first connect uses the user name and password to get tokens, which land in the default
      // settings file. The second connection gives no credentials and must still pass
      // testConnection.
      assertTrue(new File(dir.getRoot(), "CData/ServiceNow Data Provider/OAuthSettings.txt").isFile());
      ((ServiceNowConnection) new ServiceNowDriver().connect(url, new Properties())).testConnection();
    } finally {
      System.setProperty("user.home", home);
      ServiceNowStandIn.stop(server);
    }
  }

  @Test
  public void logHoldsFailuresAtOneRequestsAtThreeAndStatementsAtFive() throws Exception {
    HttpServer server = ServiceNowStandIn.start(0);
    String instance = "http://127.0.0.1:" + server.getAddress().getPort();
    try {
      // Each level writes its own log file.
      for (int level : new int[] { 1, 3, 5 }) {
        File log = new File(dir.getRoot(), level + ".log");
        String url = "jdbc:servicenow:OAuthClientId=standin-client;OAuthClientSecret=standin-secret;Username=admin;Instance=" + instance
            + ";Verbosity=" + level + ";Logfile=" + log.getPath() + ";Password=";
        try {
          // A wrong password must fail, and its error is logged at level 1 at every verbosity
          // tried.
          new ServiceNowDriver().connect(url + "wrong", new Properties());
          fail();
        } catch (SQLException expected) {
        }
        ServiceNowConnection c = (ServiceNowConnection) new ServiceNowDriver().connect(url + "admin", new Properties());
        c.createClassFactory().createStatement(c).executeQuery("SELECT number FROM incident");
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text, text.contains("\t1\tInvalid client, user or refresh token"));
        // Request lines appear only from level 3 up, and executed statements only from level 5.
        assertEquals(text, level >= 3, text.contains("\t3\tGET " + instance + "/api/now/table/incident"));
        assertEquals(text, level >= 5, text.contains("\t5\tExecute: [SELECT number FROM incident]"));
      }
    } finally {
      ServiceNowStandIn.stop(server);
    }
  }
}

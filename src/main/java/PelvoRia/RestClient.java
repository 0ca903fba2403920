package PelvoRia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Sends one HTTP request with the headers that were set and returns the response body. The
 * connection's Timeout (seconds, 0 for none), proxy, firewall (SOCKS or TUNNEL), SSLServerCert and
 * Kerberos token apply. Each request is logged at level 3; an error status becomes a LookupException
 * with the instance's message, and each failure is logged at level 1.
 */
public class RestClient {
  /** The last HTTP connection of each provider connection, kept so that it can be closed. */
  private static final Map<Object, HttpURLConnection> lastUsed = Collections.synchronizedMap(new WeakHashMap<Object, HttpURLConnection>());
  /** The client sending on this thread, whose settings answer the challenges of its SOCKS5 firewall. */
  private static final ThreadLocal<RestClient> sending = new ThreadLocal<RestClient>();
  /** The authenticator the application had installed (known from Java 9), which answers all other challenges. */
  private static Authenticator previous;

  static {
    try {
      previous = (Authenticator) Authenticator.class.getMethod("getDefault").invoke(null);
    } catch (ReflectiveOperationException e) {
      previous = null;
    }
    Authenticator.setDefault(credentials(null));
  }

  /**
   * Answers a challenge with a client's settings (null: the client sending on this thread): a SOCKS5
   * or TUNNEL firewall gets FirewallUser; a proxy ProxyUser, when it asks with the ProxyAuthScheme scheme.
   */
  private static Authenticator credentials(final RestClient fixed) {
    return new Authenticator() {
      protected PasswordAuthentication getPasswordAuthentication() {
        RestClient client = fixed != null ? fixed : sending.get();
        if (client == null) {
          try {
            return previous == null ? null : (PasswordAuthentication) Authenticator.class.getMethod("requestPasswordAuthenticationInstance", String.class, InetAddress.class,
                int.class, String.class, String.class, String.class, URL.class, RequestorType.class).invoke(previous, getRequestingHost(), getRequestingSite(),
                getRequestingPort(), getRequestingProtocol(), getRequestingPrompt(), getRequestingScheme(), getRequestingURL(), getRequestorType());
          } catch (ReflectiveOperationException e) {
            return null;
          }
        }
        boolean proxy = getRequestorType() == RequestorType.PROXY;
        String who = "SOCKS5".equals(getRequestingProtocol()) || proxy && client.setting("FirewallType", "NONE").equalsIgnoreCase("TUNNEL") ? "Firewall"
            : proxy && client.setting("ProxyAuthScheme", "BASIC").equalsIgnoreCase(getRequestingScheme()) ? "Proxy" : null;
        if (who == null || client.setting(who + "User", "").length() == 0) return null;
        return new PasswordAuthentication(client.setting(who + "User", ""), client.setting(who + "Password", "").toCharArray());
      }
    };
  }

  private final ProviderConnection connection;
  private String accept;
  private String authorization;
  private String contentType;
  private String postData;

  public RestClient(ProviderConnection connection) {
    this.connection = connection;
  }

  public void setAccept(String accept) {
    this.accept = accept;
  }

  public void setAuthorization(String authorization) {
    this.authorization = authorization;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public void setPostData(String postData) {
    this.postData = postData;
  }

  public String get(String url) throws LookupException {
    return send("GET", url);
  }

  public String post(String url) throws LookupException {
    return send("POST", url);
  }

  public String patch(String url) throws LookupException {
    return send("PATCH", url);
  }

  public String delete(String url) throws LookupException {
    return send("DELETE", url);
  }

  /** Closes the provider connection's last HTTP connection, and with it the idle socket. */
  public static void disconnect(ProviderConnection connection) {
    HttpURLConnection http = lastUsed.remove(connection);
    if (http != null) http.disconnect();
  }

  private String send(String method, String url) throws LookupException {
    try {
      sending.set(this);
      Proxy proxy = proxy();
      HttpURLConnection http = (HttpURLConnection) (proxy == null ? new URL(escape(url)).openConnection() : new URL(escape(url)).openConnection(proxy));
      try {
        // The request's own authenticator (from Java 9) keeps the credentials of one connection from another's.
        HttpURLConnection.class.getMethod("setAuthenticator", Authenticator.class).invoke(http, credentials(this));
      } catch (ReflectiveOperationException e) {
        // Java 8: the default authenticator answers with the client sending on this thread.
      }
      int millis = 1000 * Integer.parseInt(setting("Timeout", "60"));
      http.setConnectTimeout(millis);
      http.setReadTimeout(millis);
      // HttpURLConnection has no PATCH: it goes as a POST that names the method to the instance.
      http.setRequestMethod(method.equals("PATCH") ? "POST" : method);
      if (method.equals("PATCH")) http.setRequestProperty("X-HTTP-Method-Override", method);
      if (accept != null) http.setRequestProperty("Accept", accept);
      if (authorization != null) http.setRequestProperty("Authorization", authorization);
      if (contentType != null) http.setRequestProperty("Content-Type", contentType);
      if (setting("KerberosToken", "").length() > 0) http.setRequestProperty("Authorization", "Negotiate " + setting("KerberosToken", ""));
      if (proxy != null && proxy.type() == Proxy.Type.HTTP && setting("ProxyUser", "").length() > 0 && setting("ProxyAuthScheme", "BASIC").equalsIgnoreCase("BASIC")) {
        http.setRequestProperty("Proxy-Authorization", "Basic " + StringUtil.encode((setting("ProxyUser", "") + ":" + setting("ProxyPassword", "")).getBytes("UTF-8")));
      }
      if (http instanceof HttpsURLConnection && setting("SSLServerCert", "").length() > 0) trust((HttpsURLConnection) http, setting("SSLServerCert", ""));
      if (postData != null && !method.equals("GET") && !method.equals("DELETE")) {
        http.setDoOutput(true);
        OutputStream out = http.getOutputStream();
        out.write(postData.getBytes("UTF-8"));
        out.close();
      }
      int status = http.getResponseCode();
      String body = read(status >= 400 ? http.getErrorStream() : http.getInputStream());
      if (connection != null) lastUsed.put(connection, http);
      if (connection != null) connection.log(method + " " + url + " " + status, 3);
      if (status >= 400) throw fail(message(status, http.getResponseMessage(), body));
      return body;
    } catch (IOException | GeneralSecurityException e) {
      throw fail(e instanceof UnknownHostException ? "Unknown host: " + e.getMessage() : BaseException.describe(e));
    } finally {
      sending.remove();
    }
  }

  /** The error of a failed request, logged at level 1. */
  private LookupException fail(String message) {
    if (connection != null) connection.log(message, 1);
    return new LookupException("RestClient", message);
  }

  /** A connection property, or the default when it is not set. */
  private String setting(String name, String dflt) {
    String value = connection == null ? null : connection.getProperty(name);
    return StringUtil.isNullOrEmpty(value) ? dflt : value.trim();
  }

  /**
   * The proxy the settings name: FirewallType SOCKS4 or SOCKS5 goes through FirewallServer and
   * FirewallPort, TUNNEL through them as an HTTP proxy (a CONNECT tunnel for HTTPS); with
   * ProxyAutoDetect off, ProxyServer and ProxyPort; null leaves the choice to the system's proxy settings.
   */
  private Proxy proxy() {
    if (setting("FirewallType", "NONE").toUpperCase().startsWith("SOCKS")) {
      return new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(setting("FirewallServer", ""), Integer.parseInt(setting("FirewallPort", "1080"))));
    }
    if (setting("FirewallType", "NONE").equalsIgnoreCase("TUNNEL")) {
      return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(setting("FirewallServer", ""), Integer.parseInt(setting("FirewallPort", "80"))));
    }
    if (setting("ProxyAutoDetect", "true").equalsIgnoreCase("false") && setting("ProxyServer", "").length() > 0) {
      return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(setting("ProxyServer", ""), Integer.parseInt(setting("ProxyPort", "80"))));
    }
    return null;
  }

  /**
   * Accepts the server's certificate when it is the one SSLServerCert gives (PEM text or a file
   * holding it), or any certificate for "*".
   */
  private static void trust(HttpsURLConnection https, String cert) throws IOException, GeneralSecurityException {
    final byte[] expected = cert.equals("*") ? null : CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(
        new File(cert).isFile() ? Files.readAllBytes(new File(cert).toPath()) : cert.getBytes("UTF-8"))).getEncoded();
    TrustManager pinned = new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] chain, String type) throws CertificateException {
        throw new CertificateException("Client certificates are not trusted.");
      }
      public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
        if (expected != null && !Arrays.equals(chain[0].getEncoded(), expected)) throw new CertificateException("The server certificate is not the one SSLServerCert names.");
      }
      public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
      }
    };
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(null, new TrustManager[] { pinned }, null);
    https.setSSLSocketFactory(context.getSocketFactory());
    https.setHostnameVerifier(new HostnameVerifier() {
      public boolean verify(String host, SSLSession session) {
        return true;
      }
    });
  }

  /** The URL with the characters that may not stand in a request line percent-encoded (such as ^). */
  private static String escape(String url) throws IOException {
    StringBuilder sb = new StringBuilder();
    for (byte b : url.getBytes("UTF-8")) {
      if (b > 32 && b < 127 && "\"<>\\^`{|}".indexOf(b) < 0) sb.append((char) b);
      else sb.append(String.format("%%%02X", b & 0xff));
    }
    return sb.toString();
  }

  private static String read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (in == null) return "";
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
    in.close();
    return out.toString("UTF-8");
  }

  /** The message of {"error":{"message":..}}, or of an OAuth {"error":..,"error_description":..}. */
  private static String message(int status, String reason, String body) {
    try {
      Map<?, ?> doc = (Map<?, ?>) JsonResponseParser.read(body, false);
      Object error = doc.get("error");
      if (error instanceof Map && ((Map<?, ?>) error).get("message") != null) return (String) ((Map<?, ?>) error).get("message");
      if (doc.get("error_description") != null) return (String) doc.get("error_description");
      if (error instanceof String) return (String) error;
    } catch (Exception e) {
      // not a JSON error document
    }
    return "HTTP " + status + " " + StringUtil.defaultIfNull(reason, "") + (body.length() > 0 ? ": " + body : "");
  }
}

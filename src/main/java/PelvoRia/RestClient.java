package PelvoRia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Sends one HTTP request with the headers that were set and returns the response body. The
 * connection's Timeout (seconds, 0 for none) applies. An error status becomes a LookupException
 * with the instance's message.
 */
public class RestClient {
  /** The last HTTP connection of each provider connection, kept so that it can be closed. */
  private static final Map<Object, HttpURLConnection> lastUsed = Collections.synchronizedMap(new WeakHashMap<Object, HttpURLConnection>());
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
      HttpURLConnection http = (HttpURLConnection) new URL(escape(url)).openConnection();
      String timeout = connection == null ? null : connection.getProperty("Timeout");
      int millis = 1000 * Integer.parseInt(StringUtil.isNullOrEmpty(timeout) ? "60" : timeout.trim());
      http.setConnectTimeout(millis);
      http.setReadTimeout(millis);
      // HttpURLConnection has no PATCH: it goes as a POST that names the method to the instance.
      http.setRequestMethod(method.equals("PATCH") ? "POST" : method);
      if (method.equals("PATCH")) http.setRequestProperty("X-HTTP-Method-Override", method);
      if (accept != null) http.setRequestProperty("Accept", accept);
      if (authorization != null) http.setRequestProperty("Authorization", authorization);
      if (contentType != null) http.setRequestProperty("Content-Type", contentType);
      if (postData != null && !method.equals("GET") && !method.equals("DELETE")) {
        http.setDoOutput(true);
        OutputStream out = http.getOutputStream();
        out.write(postData.getBytes("UTF-8"));
        out.close();
      }
      int status = http.getResponseCode();
      String body = read(status >= 400 ? http.getErrorStream() : http.getInputStream());
      if (connection != null) lastUsed.put(connection, http);
      if (status >= 400) throw new LookupException("RestClient", message(status, http.getResponseMessage(), body));
      return body;
    } catch (IOException e) {
      throw new LookupException("RestClient", BaseException.describe(e));
    }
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

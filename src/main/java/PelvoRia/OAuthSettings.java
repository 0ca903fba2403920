package PelvoRia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The OAuth settings of a connection: the refresh token and the token endpoint, and the
 * OAuthSettingsLocation file (a properties file) that keeps the tokens.
 */
public class OAuthSettings {
  private final String refreshToken;
  private final String tokenUrl;

  private OAuthSettings(String refreshToken, String tokenUrl) {
    this.refreshToken = refreshToken;
    this.tokenUrl = tokenUrl;
  }

  /** The settings for a context: the refresh token of its input, else of the connection or its file. */
  public static OAuthSettings of(OperationContext context) throws LookupException {
    ProviderConnection connection = context.getConnection();
    String token = context.getInput("OAuthRefreshToken");
    if (StringUtil.isNullOrEmpty(token)) token = connection.getProperty("OAuthRefreshToken");
    if (StringUtil.isNullOrEmpty(token)) token = load(connection).getProperty("OAuthRefreshToken");
    return new OAuthSettings(token, InstanceOperation.root(connection) + "oauth_token.do");
  }

  /** The refresh token. */
  public String getRefreshToken() {
    return refreshToken;
  }

  /** The token endpoint. */
  public String getTokenUrl() {
    return tokenUrl;
  }

  /**
   * The settings file, or null when no path is set. %APPDATA% stands for that environment variable,
   * or the user's home folder where it is unset; \ and / are this system's separator.
   */
  private static File file(ProviderConnection connection) {
    String path = connection.getProperty("OAuthSettingsLocation");
    String appData = StringUtil.defaultIfNull(System.getenv("APPDATA"), System.getProperty("user.home"));
    return StringUtil.isNullOrEmpty(path) ? null : new File(path.replace("%APPDATA%", appData).replace('\\', File.separatorChar).replace('/', File.separatorChar));
  }

  /** The tokens kept in the settings file (none when there is no file). */
  public static Properties load(ProviderConnection connection) throws LookupException {
    Properties settings = new Properties();
    File file = file(connection);
    if (file == null || !file.isFile()) return settings;
    try (InputStream in = new FileInputStream(file)) {
      settings.load(in);
    } catch (IOException ex) {
      throw new LookupException("OAuthSettingsLocation", BaseException.describe(ex));
    }
    return settings;
  }

  /** Writes both tokens to the settings file. */
  public static void save(ProviderConnection connection, String accessToken, String refreshToken) throws LookupException {
    File file = file(connection);
    if (file == null) return;
    Properties settings = load(connection);
    settings.setProperty("OAuthAccessToken", StringUtil.defaultIfNull(accessToken, ""));
    settings.setProperty("OAuthRefreshToken", StringUtil.defaultIfNull(refreshToken, ""));
    if (file.getAbsoluteFile().getParentFile() != null) file.getAbsoluteFile().getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) {
      settings.store(out, "OAuth settings");
    } catch (IOException ex) {
      throw new LookupException("OAuthSettingsLocation", BaseException.describe(ex));
    }
  }
}

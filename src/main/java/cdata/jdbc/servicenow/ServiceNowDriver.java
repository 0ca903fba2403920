/*
 * Implements a JDBC driver that registers itself with DriverManager when the class loads and
 * claims URLs beginning with either of two prefixes, compared case-insensitively. connect
 * normalizes the caller's Properties keys and sets forty named settings, each with a default, on a
 * provider connection. It then applies the key/value pairs parsed from the URL tail, opens the
 * connection and wraps it in a ServiceNowConnection. getPropertyInfo walks the same forty names,
 * with the same defaults, in a fixed order and reports each one's value, description, required
 * flag and choices, preferring a URL value over a Properties value. Both methods strip the prefix
 * and normalize keys the same way, so the two stay consistent only if they are changed together.
 */
package cdata.jdbc.servicenow;

import PelvoRia.LicenseBase;
import PelvoRia.LocaleSettings;
import PelvoRia.DriverSQLException;
import PelvoRia.ProviderConnection;
import PelvoRia.DefaultProviderConnection;
import PelvoRia.ConnectionStringParser;

import java.sql.DriverPropertyInfo;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Has no instance fields; all per-call state lives in locals, so the single instance registered in
 * the static block can serve every DriverManager call without carrying data between them.
 */
public class ServiceNowDriver implements java.sql.Driver {

	/**
	 * Its length is 21, which connect and getPropertyInfo use to slice the URL, so
	 * "jdbc:cdata:servicenow:Instance=dev" leaves "Instance=dev" once the separator after the
	 * prefix is skipped.
	 */
	private static final String cdataUrlPrefix = "jdbc:cdata:servicenow";
	/**
	 * Its length is 15. The two prefixes differ from their sixth character ("c" against "s"), so a
	 * URL never matches both, and the order of the checks below does not change which slice is
	 * taken.
	 */
	private static final String servicenowUrlPrefix = "jdbc:servicenow";

	static {
		// Class initialization runs these steps once, in order: the language setting, the
		// tunneling system property, then registration of a new driver instance with
		// DriverManager.
		LocaleSettings.setLanguage("en");
		// Basic credentials may answer a proxy's challenge to an HTTPS tunnel, unless the system says
		// otherwise; the JDK reads this once, with its first HTTP connection, so it is set as the driver loads.
		if (System.getProperty("jdk.http.auth.tunneling.disabledSchemes") == null) System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "");
		// Any exception from registration is swallowed, so class loading still succeeds even when
		// registration fails; the driver is then just absent from DriverManager, though an
		// instance created directly can still connect.
		try {
	        // DriverManager keeps this instance and later calls acceptsURL and connect on it; it
	        // is separate from any instance a caller creates.
	        java.sql.DriverManager.registerDriver(new ServiceNowDriver());
		} catch (Exception ex) {}
    }

	/**
	 * A public no-argument constructor lets the driver be created by reflection; the static block
	 * and getRTK also create instances through it, and creating one does not register it again.
	 */
	public ServiceNowDriver() {}

	/**
	 * Mutable holder for one property while getPropertyInfo builds its list. The fields are public
	 * and not final because each block overwrites name, description, required and choices after it
	 * picks the entry. It is a non-static inner class, so every instance belongs to an enclosing
	 * driver, which getPropertyInfo supplies through this.
	 */
	private class ConnectionProperty {
		/**
		 * For an entry made from the URL this starts as the raw URL key, such as "User Name". The
		 * block for the matching property later replaces it with the canonical name.
		 */
		public String name;
		/**
		 * For an entry made from the URL this holds the trimmed URL value, which the blocks keep.
		 * Otherwise it holds the Properties value or the block's default.
		 */
		public String value;
		public boolean required;
		public String description;
		/**
		 * For free-form properties this is the result of "".split(","), a one-element array
		 * holding an empty string, rather than null.
		 */
		public String[] choices;
		/**
		 * Stores the arguments as given; the choices array is kept by reference, not copied.
		 */
		public ConnectionProperty(String name, String value, boolean required, String description, String[] choices) {
			this.name = name;
			this.value = value;
			this.required = required;
			this.description = description;
			this.choices = choices;
		}
	}

	/**
	 * Returns whatever LicenseBase.checkMachineKey yields for this driver's class. It returns an
	 * empty string when that call returns null or throws, so callers never receive null. The
	 * instance created here serves only to obtain the Class object, which is
	 * ServiceNowDriver.class, and creating it does not register another driver.
	 */
	public static String getRTK() {
		String rtk = null;
		try { 
			// Any exception from the call is dropped and rtk stays null, which the return below
			// maps to an empty string.
			rtk = LicenseBase.checkMachineKey(13, new ServiceNowDriver().getClass(), new int[1]);
		} catch (Exception e) { }
		return (rtk == null) ? "" : rtk;
    }

	/**
	 * Only the prefix is tested, after lower-casing the whole URL, so
	 * "JDBC:ServiceNow:Instance=dev" is accepted and nothing after the prefix is checked here; a
	 * null URL returns false instead of throwing.
	 */
	@Override
	public boolean acceptsURL(String  url)
        throws java.sql.SQLException {
        return url != null && (url.toLowerCase().startsWith(cdataUrlPrefix) || url.toLowerCase().startsWith(servicenowUrlPrefix));
    }

    /**
     * Convenience overload outside the java.sql.Driver interface. It passes an empty Properties,
     * so every setting comes from the URL or from the defaults in the method below.
     */
    public java.sql.Connection connect(String url)
        throws java.sql.SQLException {
        return connect(url, new Properties());
    }

    /**
     * Per the java.sql.Driver contract, a URL this driver does not claim yields null rather than
     * an exception, which lets DriverManager go on to the next registered driver.
     */
    @Override
    public java.sql.Connection connect(String  url, Properties  properties)
        throws java.sql.SQLException {
        if(!acceptsURL(url))
            return null;

        // Take the part of the url after the prefix as connection string properties
        String rem = "";
        // The "+1" skips exactly one character after the prefix, whatever it is, and only when the
        // URL is longer than the prefix. Example: "jdbc:servicenow:Instance=dev;User=a" has length
        // 35, greater than 15, so substring(16) gives "Instance=dev;User=a". A bare prefix leaves
        // rem as "", and "jdbc:servicenow:" gives substring(16) of a 16-character string, which is
        // also "".
        if(url.toLowerCase().startsWith(cdataUrlPrefix) && url.length() > cdataUrlPrefix.length()) {
            rem = url.substring(cdataUrlPrefix.length()+1);
        }else if(url.toLowerCase().startsWith(servicenowUrlPrefix) && url.length() > servicenowUrlPrefix.length()) {
            rem = url.substring(servicenowUrlPrefix.length()+1);
        }

        // Declared outside the try so the property-setting block below can still use it once
        // construction has succeeded.
        ProviderConnection conn;
        try {
            // Create the connection instance that we will work against
            conn = new DefaultProviderConnection("JDBC Provider");
        } catch(Exception e) {
                // Only the message is carried into the DriverSQLException. The original exception
                // type and cause are not kept.
                throw new DriverSQLException(e.getMessage());
        }

        // Populate properties
        Properties properties2 = new Properties();
        // Each key loses its spaces and is lower-cased so the lookups below can use forms such as
        // "username". "User Name" and "USERNAME" therefore collide, and the one the iterator
        // returns last wins, in an order Properties does not define. The cast needs String keys,
        // and values are copied as objects. Properties.getProperty ignores a non-String value and
        // falls back to the default given below.
        Iterator keys = properties.keySet().iterator();
        while(keys.hasNext()) {
            String key = (String)keys.next();
            properties2.put(key.replace(" ", "").toLowerCase(), properties.get(key));
        }
        try {
            // All forty settings are set on every connect, each falling back to a default when the
            // normalized key is missing. The toString() calls on String results return the same
            // string. Example: Properties {"Time Out": "30"} becomes "timeout" and sets Timeout to
            // "30"; without it Timeout gets "60".
            conn.setProperty("AutoCache", properties2.getProperty("autocache", "false").toString());
            conn.setProperty("CacheConnection", properties2.getProperty("cacheconnection", ""));
            conn.setProperty("CacheDriver", properties2.getProperty("cachedriver", ""));
            conn.setProperty("CacheLocation", properties2.getProperty("cachelocation", ""));
            conn.setProperty("CacheMetadata", properties2.getProperty("cachemetadata", "false").toString());
            conn.setProperty("FirewallPassword", properties2.getProperty("firewallpassword", ""));
            conn.setProperty("FirewallPort", properties2.getProperty("firewallport", ""));
            conn.setProperty("FirewallServer", properties2.getProperty("firewallserver", ""));
            // Defaults written as words (NONE, OFF, BASIC, AUTO) are passed as these exact
            // strings; getPropertyInfo reports the same strings and lists them among the allowed
            // choices.
            conn.setProperty("FirewallType", properties2.getProperty("firewalltype", "NONE"));
            conn.setProperty("FirewallUser", properties2.getProperty("firewalluser", ""));
            conn.setProperty("InitiateOAuth", properties2.getProperty("initiateoauth", "OFF"));
            conn.setProperty("Instance", properties2.getProperty("instance", ""));
            conn.setProperty("Location", properties2.getProperty("location", ""));
            conn.setProperty("Logfile", properties2.getProperty("logfile", ""));
            conn.setProperty("MaxLogFileSize", properties2.getProperty("maxlogfilesize", ""));
            conn.setProperty("OAuthAccessToken", properties2.getProperty("oauthaccesstoken", ""));
            conn.setProperty("OAuthClientId", properties2.getProperty("oauthclientid", ""));
            conn.setProperty("OAuthClientSecret", properties2.getProperty("oauthclientsecret", ""));
            conn.setProperty("OAuthRefreshToken", properties2.getProperty("oauthrefreshtoken", ""));
            // The default path is passed on with %APPDATA%, which is expanded where the file is used.
            conn.setProperty("OAuthSettingsLocation", properties2.getProperty("oauthsettingslocation", "%APPDATA%\\CData\\ServiceNow Data Provider\\OAuthSettings.txt"));
            conn.setProperty("Offline", properties2.getProperty("offline", "false").toString());
            conn.setProperty("Other", properties2.getProperty("other", ""));
            conn.setProperty("Password", properties2.getProperty("password", ""));
            conn.setProperty("ProxyAuthScheme", properties2.getProperty("proxyauthscheme", "BASIC"));
            // This default is the capitalized "True", while others use lower-case "true" or
            // "false". Each is passed through exactly as written, with no boolean conversion here.
            conn.setProperty("ProxyAutoDetect", properties2.getProperty("proxyautodetect", "True").toString());
            conn.setProperty("ProxyPassword", properties2.getProperty("proxypassword", ""));
            conn.setProperty("ProxyPort", properties2.getProperty("proxyport", "80"));
            conn.setProperty("ProxyServer", properties2.getProperty("proxyserver", ""));
            conn.setProperty("ProxySSLType", properties2.getProperty("proxyssltype", "AUTO"));
            conn.setProperty("ProxyUser", properties2.getProperty("proxyuser", ""));
            conn.setProperty("PseudoColumns", properties2.getProperty("pseudocolumns", ""));
            conn.setProperty("QueryCache", properties2.getProperty("querycache", ""));
            conn.setProperty("Readonly", properties2.getProperty("readonly", "false").toString());
            conn.setProperty("RTK", properties2.getProperty("rtk", ""));
            conn.setProperty("SSLServerCert", properties2.getProperty("sslservercert", ""));
            conn.setProperty("SupportEnhancedSQL", properties2.getProperty("supportenhancedsql", "true").toString());
            conn.setProperty("Tables", properties2.getProperty("tables", ""));
            conn.setProperty("Timeout", properties2.getProperty("timeout", "60"));
            conn.setProperty("Username", properties2.getProperty("username", ""));
            conn.setProperty("Verbosity", properties2.getProperty("verbosity", "1"));

            // The URL pairs are applied after the forty Properties settings, so for a given name
            // the URL value is the last one set. URL keys only lose their spaces and keep their
            // case, unlike Properties keys, and any key is passed on, including names outside the
            // forty above. Example: "Instance = dev " arrives as key "Instance" with value "dev"
            // after trim, assuming the parser hands back "Instance " and " dev ".
            Hashtable urlProperties = ConnectionStringParser.parse(rem);
            Enumeration keys2 = urlProperties.keys();
            while(keys2.hasMoreElements()) {
                String key = (String)keys2.nextElement();
                String value = (String)urlProperties.get(key);
                // Trimming drops whitespace around the value, so "User= a ;" sets "a".
                value = value.trim();
                conn.setProperty(key.replace(" ", ""), value);
            }

            // Create the connection
            conn.open();
            // The provider connection is wrapped only after open returns; if open throws, no
            // ServiceNowConnection is created.
            ServiceNowConnection connection = new ServiceNowConnection(conn);
            // The full original URL, prefix included, is recorded rather than the sliced rem.
            connection.setUrl(url);
            return connection;
        } catch (Exception e) {
            // Failures from setting properties, parsing the URL or opening the connection all
            // surface as a DriverSQLException that carries only the message.
            throw new DriverSQLException(e.getMessage());
        }
    }

    /**
     * The driver reports version 0.0 through these two methods.
     */
    @Override
    public int getMajorVersion() {
        return 0;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    /**
     * Builds the property list without opening anything: it normalizes keys, parses the URL tail
     * into a table, then runs forty fixed blocks that each add one entry. The result has one entry
     * per block in block order, whatever the input, and a value present in the URL takes
     * precedence over the one in Properties.
     */
    @Override
    public java.sql.DriverPropertyInfo[] getPropertyInfo(String url, Properties properties)
        throws java.sql.SQLException {

        // A null Properties is treated as empty, so every block falls back to its default unless
        // the URL supplies a value.
        if(properties == null) {
            properties = new Properties();
        }
        // Keys are normalized as in connect, so "User name" and "USERNAME" both become "username".
        Properties properties2 = new Properties();
        for(Object key : properties.keySet()) properties2.put(((String)key).replace(" ", "").toLowerCase(), properties.get(key));
        properties = properties2;

        // Take the part of the url after the prefix as connection string properties
        String rem = "";
        // The slice is computed before acceptsURL is checked; for a URL with neither prefix rem
        // stays "" and is never parsed, because the check below skips parsing.
        if(url.toLowerCase().startsWith(cdataUrlPrefix) && url.length() > cdataUrlPrefix.length()) {
            rem = url.substring(cdataUrlPrefix.length()+1);
        }else if(url.toLowerCase().startsWith(servicenowUrlPrefix) && url.length() > servicenowUrlPrefix.length()) {
            rem = url.substring(servicenowUrlPrefix.length()+1);
        }

        // It stays empty for an unclaimed URL, so only Properties values and defaults are reported
        // in that case.
        Hashtable urlTable = new Hashtable();
        // The prefix is matched case-insensitively, as in connect.
        if(acceptsURL(url)) {
            try {
                // Parser failures are rethrown as DriverSQLException with only the message, as
                // connect does.
                urlTable = ConnectionStringParser.parse(rem);
            } catch(Exception e) {
                throw new DriverSQLException(e.getMessage());
            }
        }
        // Keyed by the normalized form of the URL key, which is the same as the lower-cased
        // canonical name each block looks up, so "OAuth Client Id" in the URL matches the
        // OAuthClientId block.
        Hashtable<String, ConnectionProperty> table = new Hashtable<String, ConnectionProperty>();
        Enumeration keys = urlTable.keys();
        while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String value = (String)urlTable.get(key);
            value = value.trim();
            // The URL entry is stored under its space-stripped, lower-cased key, where the blocks
            // below find it. Keys that match no known property never reach the returned array.
            table.put(key.replace(" ", "").toLowerCase(), new ConnectionProperty(key, value, false, null, null));
        }
        // The order of add calls below is the order of the returned array.
        List<ConnectionProperty> propertyList = new ArrayList<ConnectionProperty>();
            // These locals are reassigned by every block, so each block has to set all of name,
            // value, desc, choices and required before it builds or updates its entry; a block
            // that skipped one would inherit the previous block's value.
            String name = "";
        String value = "";
        String desc = "";
        String[] choices = null;
        boolean required = false;
        int ordinal = 0;
        String catOrdinal = "";
        // Each block below follows one pattern. Read the value from properties using the
        // lower-case key, and compute required by looking for "REQUIRED" in a tag string. Reuse
        // the URL entry when one exists under the lower-cased name, keeping its value, and
        // otherwise build a new entry. Then overwrite name, description, required flag and choices
        // with the fixed ones.
        name = "InitiateOAuth"; value = properties.getProperty("initiateoauth", "OFF"); desc = "Set this property to initiate the process to obtain or refresh the OAuth access token when you connect."; choices = "OFF,GETANDREFRESH,REFRESH".split(","); required = "CATORDINAL=1".contains("REQUIRED"); String keyVal100 = name.toLowerCase(); ConnectionProperty pVal100 = table.containsKey(keyVal100) ?
		        table.get(keyVal100) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        // Because an existing URL entry is reused as it is, its URL value survives and the
		        // value just read from Properties is discarded. Example: URL
		        // "InitiateOAuth=REFRESH" with Properties initiateoauth=GETANDREFRESH reports
		        // REFRESH. Choices come from splitting "OFF,GETANDREFRESH,REFRESH" on commas into
		        // three strings.
		        pVal100.description = desc; pVal100.name = name; pVal100.required = required; pVal100.choices = choices; propertyList.add(pVal100);
		        // Required is just a substring test on the tag string: "OAUTHREQ REQUIRED
		        // CATORDINAL=1" contains "REQUIRED", so OAuthAccessToken is flagged required, and
		        // the other tokens have no effect here. Its choices are "".split(","), a single
		        // empty string.
		        name = "OAuthAccessToken"; value = properties.getProperty("oauthaccesstoken", ""); desc = "The access token for connecting using OAuth."; choices = "".split(","); required = "OAUTHREQ REQUIRED CATORDINAL=1".contains("REQUIRED"); String keyVal101 = name.toLowerCase(); ConnectionProperty pVal101 = table.containsKey(keyVal101) ?
		        table.get(keyVal101) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal101.description = desc; pVal101.name = name; pVal101.required = required; pVal101.choices = choices; propertyList.add(pVal101);
		        // "OAUTHFIELD CATORDINAL=1" has no "REQUIRED", so the client id is reported as
		        // optional, like the client secret in the next block.
		        name = "OAuthClientId"; value = properties.getProperty("oauthclientid", ""); desc = "The client Id assigned when you register your application with an OAuth authorization server."; choices = "".split(","); required = "OAUTHFIELD CATORDINAL=1".contains("REQUIRED"); String keyVal102 = name.toLowerCase(); ConnectionProperty pVal102 = table.containsKey(keyVal102) ?
		        table.get(keyVal102) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal102.description = desc; pVal102.name = name; pVal102.required = required; pVal102.choices = choices; propertyList.add(pVal102);
		        name = "OAuthClientSecret"; value = properties.getProperty("oauthclientsecret", ""); desc = "The client secret assigned when you register your application with an OAuth authorization server."; choices = "".split(","); required = "OAUTHFIELD CATORDINAL=1".contains("REQUIRED"); String keyVal103 = name.toLowerCase(); ConnectionProperty pVal103 = table.containsKey(keyVal103) ?
		        table.get(keyVal103) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal103.description = desc; pVal103.name = name; pVal103.required = required; pVal103.choices = choices; propertyList.add(pVal103);
		        name = "OAuthRefreshToken"; value = properties.getProperty("oauthrefreshtoken", ""); desc = "The OAuth refresh token for the corresponding OAuth access token."; choices = "".split(","); required = "CATORDINAL=1".contains("REQUIRED"); String keyVal104 = name.toLowerCase(); ConnectionProperty pVal104 = table.containsKey(keyVal104) ?
		        table.get(keyVal104) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal104.description = desc; pVal104.name = name; pVal104.required = required; pVal104.choices = choices; propertyList.add(pVal104);
		        // This default path matches the one connect passes on, so the reported value
		        // equals what connect would set when no key is given.
		        name = "OAuthSettingsLocation"; value = properties.getProperty("oauthsettingslocation", "%APPDATA%\\CData\\ServiceNow Data Provider\\OAuthSettings.txt"); desc = "The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH."; choices = "".split(","); required = "CATORDINAL=1".contains("REQUIRED"); String keyVal105 = name.toLowerCase(); ConnectionProperty pVal105 = table.containsKey(keyVal105) ?
		        table.get(keyVal105) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal105.description = desc; pVal105.name = name; pVal105.required = required; pVal105.choices = choices; propertyList.add(pVal105);
		        // This tag contains "REQUIRED", so Username is flagged required. The same holds
		        // for Password and Instance below, and with OAuthAccessToken these four are the
		        // only entries marked required.
		        name = "Username"; value = properties.getProperty("username", ""); desc = "The user account used to authenticate to ServiceNow."; choices = "".split(","); required = "OAUTHCONNECTIONREQ OAUTHREQ REQUIRED CATORDINAL=3 ORDINAL=5".contains("REQUIRED"); String keyVal106 = name.toLowerCase(); ConnectionProperty pVal106 = table.containsKey(keyVal106) ?
		        table.get(keyVal106) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal106.description = desc; pVal106.name = name; pVal106.required = required; pVal106.choices = choices; propertyList.add(pVal106);
		        name = "Password"; value = properties.getProperty("password", ""); desc = "The password used to authenticate the user."; choices = "".split(","); required = "OAUTHCONNECTIONREQ OAUTHREQ REQUIRED CATORDINAL=3 ORDINAL=6".contains("REQUIRED"); String keyVal107 = name.toLowerCase(); ConnectionProperty pVal107 = table.containsKey(keyVal107) ?
		        table.get(keyVal107) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal107.description = desc; pVal107.name = name; pVal107.required = required; pVal107.choices = choices; propertyList.add(pVal107);
		        name = "Instance"; value = properties.getProperty("instance", ""); desc = "The ServiceNow instance to retrieve tables from."; choices = "".split(","); required = "OAUTHCONNECTIONREQ OAUTHREQ REQUIRED CATORDINAL=3 ORDINAL=7".contains("REQUIRED"); String keyVal108 = name.toLowerCase(); ConnectionProperty pVal108 = table.containsKey(keyVal108) ?
		        table.get(keyVal108) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal108.description = desc; pVal108.name = name; pVal108.required = required; pVal108.choices = choices; propertyList.add(pVal108);
		        // An empty tag never contains "REQUIRED", so AutoCache and every block with a ""
		        // tag report required as false.
		        name = "AutoCache"; value = properties.getProperty("autocache", "false").toString(); desc = "The AutoCache property controls automatic caching of data."; choices = "".split(","); required = "".contains("REQUIRED"); String keyVal109 = name.toLowerCase(); ConnectionProperty pVal109 = table.containsKey(keyVal109) ?
		        table.get(keyVal109) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal109.description = desc; pVal109.name = name; pVal109.required = required; pVal109.choices = choices; propertyList.add(pVal109);
		        name = "CacheConnection"; value = properties.getProperty("cacheconnection", ""); desc = "The connection string for the cache database."; choices = "".split(","); required = "".contains("REQUIRED"); String keyVal110 = name.toLowerCase(); ConnectionProperty pVal110 = table.containsKey(keyVal110) ?
		        table.get(keyVal110) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal110.description = desc; pVal110.name = name; pVal110.required = required; pVal110.choices = choices; propertyList.add(pVal110);
		        name = "CacheDriver"; value = properties.getProperty("cachedriver", ""); desc = "The database driver to be used to cache data."; choices = "".split(","); required = "".contains("REQUIRED"); String keyVal111 = name.toLowerCase(); ConnectionProperty pVal111 = table.containsKey(keyVal111) ?
		        table.get(keyVal111) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal111.description = desc; pVal111.name = name; pVal111.required = required; pVal111.choices = choices; propertyList.add(pVal111);
		        name = "CacheLocation"; value = properties.getProperty("cachelocation", ""); desc = "Specifies the path to the cache when caching to a file."; choices = "".split(","); required = "".contains("REQUIRED"); String keyVal112 = name.toLowerCase(); ConnectionProperty pVal112 = table.containsKey(keyVal112) ?
		        table.get(keyVal112) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal112.description = desc; pVal112.name = name; pVal112.required = required; pVal112.choices = choices; propertyList.add(pVal112);
		        // The default "false" is the same string connect uses, so an omitted CacheMetadata
		        // is reported exactly as it would be set.
		        name = "CacheMetadata"; value = properties.getProperty("cachemetadata", "false").toString(); desc = "Whether or not to cache the table metadata. The cache will be stored in memory unless CacheConnection or CacheLocation are set."; choices = "".split(","); required = "".contains("REQUIRED"); String keyVal113 = name.toLowerCase(); ConnectionProperty pVal113 = table.containsKey(keyVal113) ?
		        table.get(keyVal113) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal113.description = desc; pVal113.name = name; pVal113.required = required; pVal113.choices = choices; propertyList.add(pVal113);
		        name = "Offline"; value = properties.getProperty("offline", "false").toString(); desc = "Use offline mode to get the data from the cache instead of the live source."; choices = "".split(","); required = "".contains("REQUIRED"); String keyVal114 = name.toLowerCase(); ConnectionProperty pVal114 = table.containsKey(keyVal114) ?
		        table.get(keyVal114) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal114.description = desc; pVal114.name = name; pVal114.required = required; pVal114.choices = choices; propertyList.add(pVal114);
		        name = "QueryCache"; value = properties.getProperty("querycache", ""); desc = "The time duration, in seconds, for which the in-memory cached data is reused."; choices = "".split(","); required = "".contains("REQUIRED"); String keyVal115 = name.toLowerCase(); ConnectionProperty pVal115 = table.containsKey(keyVal115) ?
		        table.get(keyVal115) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal115.description = desc; pVal115.name = name; pVal115.required = required; pVal115.choices = choices; propertyList.add(pVal115);
		        // "VARIANT PASSWORD" lacks the "REQUIRED" substring, so FirewallPassword is
		        // optional; the PASSWORD token does not affect the flag here.
		        name = "FirewallPassword"; value = properties.getProperty("firewallpassword", ""); desc = "A password, if authentication is required to connect through a firewall."; choices = "".split(","); required = "VARIANT PASSWORD".contains("REQUIRED"); String keyVal116 = name.toLowerCase(); ConnectionProperty pVal116 = table.containsKey(keyVal116) ?
		        table.get(keyVal116) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal116.description = desc; pVal116.name = name; pVal116.required = required; pVal116.choices = choices; propertyList.add(pVal116);
		        name = "FirewallPort"; value = properties.getProperty("firewallport", ""); desc = "The TCP port for the firewall FirewallServer -- see the description of the FirewallServer option for details."; choices = "".split(","); required = "VARIANT".contains("REQUIRED"); String keyVal117 = name.toLowerCase(); ConnectionProperty pVal117 = table.containsKey(keyVal117) ?
		        table.get(keyVal117) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal117.description = desc; pVal117.name = name; pVal117.required = required; pVal117.choices = choices; propertyList.add(pVal117);
		        name = "FirewallServer"; value = properties.getProperty("firewallserver", ""); desc = "Specify a firewall name or IP address to authenticate requested connections, if necessary."; choices = "".split(","); required = "VARIANT".contains("REQUIRED"); String keyVal118 = name.toLowerCase(); ConnectionProperty pVal118 = table.containsKey(keyVal118) ?
		        table.get(keyVal118) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal118.description = desc; pVal118.name = name; pVal118.required = required; pVal118.choices = choices; propertyList.add(pVal118);
		        // Splitting "NONE,TUNNEL,SOCKS4,SOCKS5" gives four choices, and the default NONE
		        // is among them.
		        name = "FirewallType"; value = properties.getProperty("firewalltype", "NONE"); desc = "The type of firewall to connect through."; choices = "NONE,TUNNEL,SOCKS4,SOCKS5".split(","); required = "VARIANT".contains("REQUIRED"); String keyVal119 = name.toLowerCase(); ConnectionProperty pVal119 = table.containsKey(keyVal119) ?
		        table.get(keyVal119) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal119.description = desc; pVal119.name = name; pVal119.required = required; pVal119.choices = choices; propertyList.add(pVal119);
		        name = "FirewallUser"; value = properties.getProperty("firewalluser", ""); desc = "The user name to authenticate with the firewall."; choices = "".split(","); required = "".contains("REQUIRED"); String keyVal120 = name.toLowerCase(); ConnectionProperty pVal120 = table.containsKey(keyVal120) ?
		        table.get(keyVal120) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal120.description = desc; pVal120.name = name; pVal120.required = required; pVal120.choices = choices; propertyList.add(pVal120);
		        // "VARIANT FILESELECTOR" has no "REQUIRED", so Logfile is optional and its choices
		        // are the single empty string.
		        name = "Logfile"; value = properties.getProperty("logfile", ""); desc = "A path to the log file."; choices = "".split(","); required = "VARIANT FILESELECTOR".contains("REQUIRED"); String keyVal121 = name.toLowerCase(); ConnectionProperty pVal121 = table.containsKey(keyVal121) ?
		        table.get(keyVal121) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal121.description = desc; pVal121.name = name; pVal121.required = required; pVal121.choices = choices; propertyList.add(pVal121);
		        name = "MaxLogFileSize"; value = properties.getProperty("maxlogfilesize", ""); desc = "A string specifying the maximum size in bytes for a log file (ex: 10MB).  When the limit is hit, a new log is created in the same folder with the date and time appended to the end."; choices = "".split(","); required = "".contains("REQUIRED"); String keyVal122 = name.toLowerCase(); ConnectionProperty pVal122 = table.containsKey(keyVal122) ?
		        table.get(keyVal122) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal122.description = desc; pVal122.name = name; pVal122.required = required; pVal122.choices = choices; propertyList.add(pVal122);
		        // The default "1" is reported as a string, with no numeric check of the value.
		        name = "Verbosity"; value = properties.getProperty("verbosity", "1"); desc = "The verbosity level that determines the amount of detail included in the log file."; choices = "".split(","); required = "VARIANT".contains("REQUIRED"); String keyVal123 = name.toLowerCase(); ConnectionProperty pVal123 = table.containsKey(keyVal123) ?
		        table.get(keyVal123) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal123.description = desc; pVal123.name = name; pVal123.required = required; pVal123.choices = choices; propertyList.add(pVal123);
		        name = "Other"; value = properties.getProperty("other", ""); desc = "The other parameters necessary to connect to a data source, such as username and password, when applicable."; choices = "".split(","); required = "".contains("REQUIRED"); String keyVal124 = name.toLowerCase(); ConnectionProperty pVal124 = table.containsKey(keyVal124) ?
		        table.get(keyVal124) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal124.description = desc; pVal124.name = name; pVal124.required = required; pVal124.choices = choices; propertyList.add(pVal124);
		        name = "PseudoColumns"; value = properties.getProperty("pseudocolumns", ""); desc = "Indicates whether or not to include pseudo columns as columns to the table."; choices = "".split(","); required = "".contains("REQUIRED"); String keyVal125 = name.toLowerCase(); ConnectionProperty pVal125 = table.containsKey(keyVal125) ?
		        table.get(keyVal125) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal125.description = desc; pVal125.name = name; pVal125.required = required; pVal125.choices = choices; propertyList.add(pVal125);
		        // The local names change numbering here, but each pair is confined to its own
		        // block; only the order of propertyList.add calls affects the output.
		        name = "Readonly"; value = properties.getProperty("readonly", "false").toString(); desc = "You can use this property to enforce read-only access to ServiceNow from the provider."; choices = "".split(","); required = "".contains("REQUIRED"); String keyVal611 = name.toLowerCase(); ConnectionProperty pVal611 = table.containsKey(keyVal611) ?
		        table.get(keyVal611) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal611.description = desc; pVal611.name = name; pVal611.required = required; pVal611.choices = choices; propertyList.add(pVal611);
		        name = "RTK"; value = properties.getProperty("rtk", ""); desc = "The runtime key used for licensing."; choices = "".split(","); required = "VARIANT".contains("REQUIRED"); String keyVal612 = name.toLowerCase(); ConnectionProperty pVal612 = table.containsKey(keyVal612) ?
		        table.get(keyVal612) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal612.description = desc; pVal612.name = name; pVal612.required = required; pVal612.choices = choices; propertyList.add(pVal612);
		        // "MULTILINE" has no "REQUIRED", so SSLServerCert is optional.
		        name = "SSLServerCert"; value = properties.getProperty("sslservercert", ""); desc = "The certificate to be accepted from the server when connecting using TLS/SSL."; choices = "".split(","); required = "MULTILINE".contains("REQUIRED"); String keyVal613 = name.toLowerCase(); ConnectionProperty pVal613 = table.containsKey(keyVal613) ?
		        table.get(keyVal613) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal613.description = desc; pVal613.name = name; pVal613.required = required; pVal613.choices = choices; propertyList.add(pVal613);
		        // The default is lower-case "true", copied exactly from connect, while
		        // ProxyAutoDetect below uses "True"; each is reported as written.
		        name = "SupportEnhancedSQL"; value = properties.getProperty("supportenhancedsql", "true").toString(); desc = "If set to true, the provider will cache the entire table in memory and issue the current query against the memory cache. Allows queries with aggregate functions that are otherwise unsupported. The entire memory cache is discarded after the query is executed, unlike QueryCache."; choices = "".split(","); required = "".contains("REQUIRED"); String keyVal614 = name.toLowerCase(); ConnectionProperty pVal614 = table.containsKey(keyVal614) ?
		        table.get(keyVal614) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal614.description = desc; pVal614.name = name; pVal614.required = required; pVal614.choices = choices; propertyList.add(pVal614);
		        name = "Timeout"; value = properties.getProperty("timeout", "60"); desc = "The value in seconds until the timeout error is thrown, canceling the operation."; choices = "".split(","); required = "VARIANT".contains("REQUIRED"); String keyVal615 = name.toLowerCase(); ConnectionProperty pVal615 = table.containsKey(keyVal615) ?
		        table.get(keyVal615) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal615.description = desc; pVal615.name = name; pVal615.required = required; pVal615.choices = choices; propertyList.add(pVal615);
		        // Splitting gives six choices, and the default BASIC is the first of them.
		        name = "ProxyAuthScheme"; value = properties.getProperty("proxyauthscheme", "BASIC"); desc = "The proxy server authorization scheme (default: BASIC)."; choices = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY".split(","); required = "".contains("REQUIRED"); String keyVal616 = name.toLowerCase(); ConnectionProperty pVal616 = table.containsKey(keyVal616) ?
		        table.get(keyVal616) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal616.description = desc; pVal616.name = name; pVal616.required = required; pVal616.choices = choices; propertyList.add(pVal616);
		        name = "ProxyAutoDetect"; value = properties.getProperty("proxyautodetect", "True").toString(); desc = "This indicates whether to use the default system proxy settings or not. Set ProxyAutoDetect to FALSE to use custom proxy settings. This  takes precedence over other proxy settings."; choices = "".split(","); required = "VARIANT".contains("REQUIRED"); String keyVal617 = name.toLowerCase(); ConnectionProperty pVal617 = table.containsKey(keyVal617) ?
		        table.get(keyVal617) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal617.description = desc; pVal617.name = name; pVal617.required = required; pVal617.choices = choices; propertyList.add(pVal617);
		        name = "ProxyPassword"; value = properties.getProperty("proxypassword", ""); desc = "A password, if authenticating with a proxy server."; choices = "".split(","); required = "VARIANT PASSWORD".contains("REQUIRED"); String keyVal618 = name.toLowerCase(); ConnectionProperty pVal618 = table.containsKey(keyVal618) ?
		        table.get(keyVal618) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal618.description = desc; pVal618.name = name; pVal618.required = required; pVal618.choices = choices; propertyList.add(pVal618);
		        // The default "80" matches connect's default for ProxyPort.
		        name = "ProxyPort"; value = properties.getProperty("proxyport", "80"); desc = "The TCP port for the proxy ProxyServer (default: 80)."; choices = "".split(","); required = "VARIANT".contains("REQUIRED"); String keyVal619 = name.toLowerCase(); ConnectionProperty pVal619 = table.containsKey(keyVal619) ?
		        table.get(keyVal619) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal619.description = desc; pVal619.name = name; pVal619.required = required; pVal619.choices = choices; propertyList.add(pVal619);
		        name = "ProxyServer"; value = properties.getProperty("proxyserver", ""); desc = "If a proxy server is given, then the HTTP request is sent to the proxy instead of the specified server."; choices = "".split(","); required = "VARIANT".contains("REQUIRED"); String keyVal620 = name.toLowerCase(); ConnectionProperty pVal620 = table.containsKey(keyVal620) ?
		        table.get(keyVal620) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal620.description = desc; pVal620.name = name; pVal620.required = required; pVal620.choices = choices; propertyList.add(pVal620);
		        // Four choices are produced, and the default AUTO is the first.
		        name = "ProxySSLType"; value = properties.getProperty("proxyssltype", "AUTO"); desc = "The SSL type to use when connecting to the proxy server (default: AUTO)."; choices = "AUTO,ALWAYS,NEVER,TUNNEL".split(","); required = "VARIANT".contains("REQUIRED"); String keyVal621 = name.toLowerCase(); ConnectionProperty pVal621 = table.containsKey(keyVal621) ?
		        table.get(keyVal621) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal621.description = desc; pVal621.name = name; pVal621.required = required; pVal621.choices = choices; propertyList.add(pVal621);
		        name = "ProxyUser"; value = properties.getProperty("proxyuser", ""); desc = "A user name, if authentication is to be used for the proxy."; choices = "".split(","); required = "VARIANT".contains("REQUIRED"); String keyVal622 = name.toLowerCase(); ConnectionProperty pVal622 = table.containsKey(keyVal622) ?
		        table.get(keyVal622) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal622.description = desc; pVal622.name = name; pVal622.required = required; pVal622.choices = choices; propertyList.add(pVal622);
		        // "DEFAULT FOLDERSELECTOR" lacks "REQUIRED", so Location is optional.
		        name = "Location"; value = properties.getProperty("location", ""); desc = "A path to the directory that contains the schema files defining tables, views, and stored procedures."; choices = "".split(","); required = "DEFAULT FOLDERSELECTOR".contains("REQUIRED"); String keyVal623 = name.toLowerCase(); ConnectionProperty pVal623 = table.containsKey(keyVal623) ?
		        table.get(keyVal623) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal623.description = desc; pVal623.name = name; pVal623.required = required; pVal623.choices = choices; propertyList.add(pVal623);
		        // Last block; after it propertyList holds exactly forty entries, one per block.
		        name = "Tables"; value = properties.getProperty("tables", ""); desc = "Comma-separated list of tables to be listed. For example: Tables=TableA,TableB,TableC."; choices = "".split(","); required = "VARIANT".contains("REQUIRED"); String keyVal624 = name.toLowerCase(); ConnectionProperty pVal624 = table.containsKey(keyVal624) ?
		        table.get(keyVal624) :
		        new ConnectionProperty(name, value, required, desc, choices);
		        pVal624.description = desc; pVal624.name = name; pVal624.required = required; pVal624.choices = choices; propertyList.add(pVal624);

        // Turns each holder into a DriverPropertyInfo in list order, adjusting two names on the
        // way.
        List<DriverPropertyInfo> propertyInfoList = new ArrayList<DriverPropertyInfo>();
        for(int i = 0; i < propertyList.size(); i++) {
            ConnectionProperty p = propertyList.get(i);
            String pname = p.name;
            // The whole name is compared without regard to case, so only "Password" matches here
            // and is returned as "Password "; "Username" does not equal "user" and keeps its name.
            if(pname.equalsIgnoreCase("user")) {
                // User and password names get a trailing space
                pname = pname + " ";
            } else if(pname.equalsIgnoreCase("password")) {
                pname = pname + " ";
            }
            // The value, required flag, description and choices are passed on unchanged from the
            // holder.
            propertyInfoList.add(buildPropertyInfo(pname, p.value, p.required, p.description, p.choices));
        }
        // The zero-length array argument only supplies the element type; toArray allocates a
        // correctly sized array.
        return (DriverPropertyInfo[]) propertyInfoList.toArray(new DriverPropertyInfo[0]);
    }

    /**
     * Builds the info with a null value first and then sets every public field; a null value stays
     * null, and toString on a String returns the same string.
     */
    private DriverPropertyInfo buildPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
        DriverPropertyInfo info = new DriverPropertyInfo(name, null);
        info.value = value != null ? value.toString() : null;
        info.required = required;
        info.description = description;
        info.choices = choices;
        return info;
    }

    /**
     * The driver declares itself not JDBC-compliant.
     */
    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    /**
     * Always throws, so a caller asking for the driver's parent logger has to catch
     * SQLFeatureNotSupportedException.
     */
    @Override
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("Not supported yet.");
    }
}

package PelvoRia;

/**
 * What the driver tells of the server it talks to.
 */
public class ServerInfo {
  public static String productName = "ServiceNow";
}

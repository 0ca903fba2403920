package PelvoRia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.net.InetAddress;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * The licence primitives: this machine's node id, the product key signature check and the check
 * of the installed licence.
 */
public abstract class LicenseBase {

  /** The node id of this machine, from its host name and hardware addresses. */
  public static String LIC_GETNODEID() {
    ArrayList<String> parts = new ArrayList<String>();
    try {
      parts.add(InetAddress.getLocalHost().getHostName());
    } catch (Exception e) {
      parts.add(System.getProperty("os.name"));
    }
    try {
      for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e != null && e.hasMoreElements(); ) {
        byte[] mac = e.nextElement().getHardwareAddress();
        if (mac != null && mac.length > 0) parts.add(hex(mac));
      }
    } catch (Exception e) {
      // The host name alone then identifies the machine.
    }
    Collections.sort(parts.subList(1, parts.size()));
    try {
      byte[] digest = MessageDigest.getInstance("SHA-1").digest(parts.toString().getBytes("UTF-8"));
      StringBuilder id = new StringBuilder();
      for (int i = 0; i < 8; i++) {
        if (i > 0 && i % 2 == 0) id.append('-');
        id.append(String.format("%02X", digest[i]));
      }
      return id.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** The key material stays as it is stored. */
  protected static void decodeKey(byte[] key, byte b1, byte b2) {
  }

  /** The key material stays as it is stored. */
  protected static void transformKey(byte[] data, int offset) {
  }

  /**
   * Verifies the signature of a product key for a product with the public key. 0 means valid;
   * 1: the public key cannot be read, 2: the signature does not match, 3: the signature cannot be
   * checked.
   */
  public static int LIC_VERSIG(byte[] key, byte[] sig, byte[] prodId, byte[] publicKey) {
    PublicKey pk;
    try {
      pk = KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(text(publicKey).getBytes("ISO-8859-1")));
    } catch (Exception e) {
      return 1;
    }
    try {
      Signature s = Signature.getInstance("SHA1withDSA");
      s.initVerify(pk);
      s.update(text(key).getBytes("ISO-8859-1"));
      s.update(text(prodId).getBytes("ISO-8859-1"));
      return s.verify(sig) ? 0 : 2;
    } catch (Exception e) {
      return 3;
    }
  }

  /** The runtime key of the installed licence, or the error of the check. */
  public static String checkMachineKey(int product, Class<?> cls, int[] errorIndex) throws Exception {
    String[] out = new String[1];
    checkMachineKey(product, cls, errorIndex, out, false, new int[1]);
    return out[0];
  }

  /**
   * Checks the licence file installed beside the jar of the class: it must be for this node and
   * carry a valid signature. The runtime key goes to out[0]; on failure errorIndex[0] tells why.
   */
  public static void checkMachineKey(int product, Class<?> cls, int[] errorIndex, String[] out, boolean flag, int[] extra) throws Exception {
    File lic = licenseFile(cls == null ? LicenseBase.class : cls);
    if (lic == null || !lic.isFile()) {
      errorIndex[0] = 1;
      throw Messages.createException("LicenseException", "No license was found.", new Object[0]);
    }
    String node = null, rtk = null, signature = null;
    BufferedReader in = new BufferedReader(new FileReader(lic));
    try {
      for (String line; (line = in.readLine()) != null; ) {
        String[] kv = line.replace("\"", "").split("=", 2);
        if (kv.length < 2) continue;
        if (kv[0].equalsIgnoreCase("NodeId")) node = kv[1];
        else if (kv[0].equalsIgnoreCase("RTK")) rtk = kv[1];
        else if (kv[0].equalsIgnoreCase("Signature")) signature = kv[1];
      }
    } finally {
      in.close();
    }
    if (node == null || !node.equals(LIC_GETNODEID())) {
      errorIndex[0] = 2;
      throw Messages.createException("LicenseException", "The license is not for this machine.", new Object[0]);
    }
    byte[] pk = ("Apoumtapn6p4alwu" + (char) 0).getBytes("ISO-8859-1");
    decodeKey(pk, (byte) 'R', (byte) 'V');
    int code = LIC_VERSIG((rtk + (char) 0).getBytes("ISO-8859-1"), hexBytes(signature), (product + "").getBytes("ISO-8859-1"), pk);
    if (code != 0) {
      errorIndex[0] = 2 + code;
      throw Messages.createException("LicenseException", "The license signature is not valid.", new Object[0]);
    }
    out[0] = rtk;
  }

  private static File licenseFile(Class<?> cls) {
    try {
      File jar = new File(cls.getProtectionDomain().getCodeSource().getLocation().toURI());
      if (jar.isDirectory()) return new File(jar, "cdata.jdbc.servicenow.lic");
      return new File(jar.getParentFile(), jar.getName().replaceAll("\\.jar$", "") + ".lic");
    } catch (Exception e) {
      return null;
    }
  }

  private static String text(byte[] data) throws Exception {
    String s = new String(data, "ISO-8859-1");
    int end = s.indexOf((char) 0);
    return end < 0 ? s : s.substring(0, end);
  }

  private static String hex(byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (byte b : data) sb.append(String.format("%02x", b));
    return sb.toString();
  }

  private static byte[] hexBytes(String s) {
    if (s == null || s.length() % 2 != 0) return new byte[0];
    byte[] b = new byte[s.length() / 2];
    for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }
}

package PelvoRia;

/**
 * A part held by a CryptoEngine: its bytes, head, tail and footer, its name and its label. Arrays
 * are read back as copies.
 */
class CryptoPart {
  private byte[] bytes, head, tail, footer;
  private String name, label;

  byte[] getBytes() { return CryptoEngine.copy(bytes); }
  void setBytes(byte[] v) throws CryptoException { bytes = v; }
  byte[] getHead() { return CryptoEngine.copy(head); }
  void setHead(byte[] v) throws CryptoException { head = v; }
  byte[] getTail() { return CryptoEngine.copy(tail); }
  void setTail(byte[] v) throws CryptoException { tail = v; }
  byte[] getFooter() { return CryptoEngine.copy(footer); }
  void setFooter(byte[] v) throws CryptoException { footer = v; }
  String getName() { return name; }
  void setName(String v) throws CryptoException { name = v; }
  String getLabel() { return label; }
  void setLabel(String v) throws CryptoException { label = v; }
}

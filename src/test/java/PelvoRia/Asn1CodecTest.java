/*
 * Exercises the ASN.1 classes: each test fills fields of a structure, encodes it into an
 * Asn1Buffer, compares the bytes with the expected hex and decodes them into a fresh object to
 * check that the fields come back. hex turns a hex string into bytes, in wraps bytes in a buffer
 * for decode, and value builds an AttributeValue from bytes already encoded. Error cases check the
 * exception code and a fragment of its message, and the offset decoders check the returned end
 * position and the complete flag.
 */
package PelvoRia;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.util.Arrays;
import org.junit.Test;

public class Asn1CodecTest {
  static final String X509 = "1.2.840.113549.1.9.22.1";
  /**
   * The expected encoding of a bag of type X509 holding {1, 2, 3}; both the ContentInfo test and
   * the SafeBagParser test produce exactly these bytes.
   */
  static final String CERT_BAG = "3013060A2A864886F70D01091601A0050403010203";

  static byte[] hex(String s) {
    byte[] b = new byte[s.length() / 2];
    // Two hex digits per byte; an odd trailing digit is dropped, and parseInt with radix 16 yields
    // 0 to 255, which the cast stores as a signed byte.
    for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return b;
  }

  static Asn1Buffer in(byte[] b) {
    Asn1Buffer buf = new Asn1Buffer();
    buf.append(b);
    return buf;
  }

  static AttributeValue value(String hex) {
    AttributeValue v = new AttributeValue();
    v.encoded = hex(hex);
    return v;
  }

  @Test
  public void contentInfoEncodesToDerAndDecodesBack() throws Exception {
    ContentInfo ci = new ContentInfo();
    ci.algorithm.value = "1.2.840.113549.1.12.10.1.3";
    CertBag bag = new CertBag();
    bag.certType.value = X509;
    bag.certificate = new byte[] {1, 2, 3};
    ci.content.value = bag;
    // The optional attribute set is encoded only when marked present; the second round clears the
    // flag and checks that decode reports it absent.
    ci.attributes.setPresent(true);
    ci.attributes.items.add(value("0500"));
    Asn1Buffer out = new Asn1Buffer();
    ci.encode(out);
    // The expected bytes contain CERT_BAG as it is, so the bag nested in the content encodes the
    // same as on its own.
    assertArrayEquals(hex("3028060B2A864886F70D010C0A0103A015" + CERT_BAG + "31020500"), out.toBytes());

    // back is reused by the second round, so that decode must overwrite both the content and the
    // attribute presence left by the first.
    ContentInfo back = new ContentInfo();
    back.decode(in(out.toBytes()));
    assertEquals(X509, ((CertBag) back.content.value).certType.value);
    assertArrayEquals(new byte[] {1, 2, 3}, ((CertBag) back.content.value).certificate);
    assertTrue(back.attributes.isPresent());
    assertArrayEquals(hex("0500"), ((AttributeValue) back.attributes.items.get(0)).encoded);

    // Another algorithm value goes with a ShroudedKeyBag content; the cast after decode holds only
    // if decode picks the bag class from this value.
    ci.algorithm.value = "1.2.840.113549.1.12.10.1.2";
    ShroudedKeyBag key = new ShroudedKeyBag();
    key.algorithm = hex("300506032A0304");
    key.encryptedData = new byte[] {9};
    ci.content.value = key;
    ci.attributes.setPresent(false);
    out = new Asn1Buffer();
    ci.encode(out);
    back.decode(in(out.toBytes()));
    assertArrayEquals(key.algorithm, ((ShroudedKeyBag) back.content.value).algorithm);
    assertArrayEquals(new byte[] {9}, ((ShroudedKeyBag) back.content.value).encryptedData);
    assertFalse(back.attributes.isPresent());
  }

  @Test
  public void messageCodecUsesLongFormLengthsAndOptionalInteger() throws Exception {
    MessageCodec mc = new MessageCodec();
    mc.firstCodec.encoded = hex("0500");
    mc.secondCodec.value = new byte[200];
    mc.optionalCodec.setPresent(true);
    mc.optionalCodec.value = BigInteger.valueOf(2048);
    Asn1Buffer out = new Asn1Buffer();
    mc.encode(out);
    byte[] der = out.toBytes();
    // A 200-byte octet string needs a length above 127, which DER writes in more than one byte;
    // the total must be 212 bytes, with the first 8 and the last 4 pinned.
    assertEquals(212, der.length);
    assertArrayEquals(hex("3081D10500" + "0481C8"), Arrays.copyOf(der, 8));
    assertArrayEquals(hex("02020800"), Arrays.copyOfRange(der, 208, 212));

    MessageCodec back = new MessageCodec();
    back.decode(in(der));
    assertEquals(200, back.secondCodec.value.length);
    assertEquals(BigInteger.valueOf(2048), back.optionalCodec.value);
    // With the optional field absent, the encoding omits it and decoding into the same object must
    // clear its presence flag.
    mc.optionalCodec.setPresent(false);
    out = new Asn1Buffer();
    mc.encode(out);
    back.decode(in(out.toBytes()));
    assertFalse(back.optionalCodec.isPresent());
  }

  @Test
  public void attributeSetEncodesItsValuesAndRejectsOtherItems() throws Exception {
    AttributeSet set = new AttributeSet();
    set.items.add(value("0500"));
    set.items.add(value("020105"));
    Asn1Buffer out = new Asn1Buffer();
    set.encode(out);
    assertArrayEquals(hex("31050500020105"), out.toBytes());
    AttributeSet back = new AttributeSet();
    back.decode(in(out.toBytes()));
    // Decoding keeps the written order, so the second value added is items.get(1).
    assertArrayEquals(hex("020105"), ((AttributeValue) back.items.get(1)).encoded);

    // An item that is not an AttributeValue makes encode fail with CryptoException code 222,
    // although its own encode writes nothing.
    set.items.add(new Asn1Item() {
      void encode(Asn1Buffer output) {}
      void decode(Asn1Buffer input) {}
    });
    try {
      set.encode(out);
      fail();
    } catch (CryptoException e) {
      assertEquals(222, e.getCode());
    }
  }

  @Test
  public void decodeErrors() throws Exception {
    // unknown content type: reported after the element is read through
    String unknown = "3014060B2A864886F70D010C0A0109A0050403010203";
    // Each case is the input hex, the expected code and a message fragment: the unknown content
    // type yields code 224 naming that identifier, while the malformed inputs yield code 0.
    String[][] cases = {{unknown, "224", "1.2.840.113549.1.12.10.1.9"}, {"3100", "0", "Expected tag 48"},
        {"3028060B", "0", "Truncated"}};
    for (String[] c : cases) {
      try {
        new ContentInfo().decode(in(hex(c[0])));
        // The fragment labels which case failed to throw.
        fail(c[2]);
      } catch (BaseException e) {
        assertEquals(Integer.parseInt(c[1]), e.getCode());
        assertTrue(e.getMessage(), e.getMessage().contains(c[2]));
      }
    }
    // Each string breaks a rule of the standard identifier form (a single arc, a second arc of 40
    // or more under arc 1, a first arc above 2, a non-digit arc); the check happens in encode, not
    // on assignment.
    for (String bad : new String[] {"3", "1.40", "3.1", "1.2.x"}) {
      ObjectIdentifier oid = new ObjectIdentifier();
      oid.value = bad;
      try {
        oid.encode(new Asn1Buffer());
        fail(bad);
      } catch (CodecException expected) {
      }
    }
  }

  @Test
  public void offsetDecodersReportCompletionAndSkipUnknownBags() throws Exception {
    PacketCodec pc = new PacketCodec();
    pc.headerCodec.value = new byte[] {1};
    pc.bodyCodec.value = new byte[] {2, 3};
    pc.trailerCodec.value = new byte[0];
    pc.checksumCodec.value = new byte[] {9};
    Asn1Buffer out = new Asn1Buffer();
    pc.encode(out);
    byte[] der = out.toBytes();
    // decode(byte[], offset) returns the offset just past the element, here 14, the whole input.
    assertArrayEquals(hex("300C040101040202030400040109"), der);
    PacketCodec back = new PacketCodec();
    assertEquals(14, back.decode(der, 0));
    assertTrue(back.complete);
    assertArrayEquals(new byte[] {2, 3}, back.bodyCodec.value);
    // With the last byte cut off, decode returns 0 and leaves complete false instead of throwing.
    assertEquals(0, back.decode(Arrays.copyOf(der, 13), 0));
    assertFalse(back.complete);

    SafeBagParser bag = new SafeBagParser();
    bag.oidParser.oid = X509;
    bag.contentParser.value = new OctetString();
    bag.contentParser.value.value = new byte[] {1, 2, 3};
    out = new Asn1Buffer();
    bag.encode(out);
    assertArrayEquals(hex(CERT_BAG), out.toBytes());
    // One leading byte moves the bag to offset 1, so the end offset is 22, one more than the 21
    // bytes of CERT_BAG.
    byte[] data = hex("FF" + CERT_BAG);
    SafeBagParser read = new SafeBagParser();
    assertEquals(22, read.decode(data, 1));
    assertArrayEquals(new byte[] {1, 2, 3}, read.contentParser.value.value);

    // These 11 bytes decode to their full length and complete, yet leave contentParser.value null,
    // so this bag's content is passed over rather than parsed.
    data = hex("300906022903A003040107");
    read = new SafeBagParser();
    assertEquals(11, read.decode(data, 0));
    assertTrue(read.complete);
    assertNull(read.contentParser.value);
  }
}

package PelvoRia;

/**
 * Parses a bag made of an object identifier and its content
 */

class SafeBagParser extends FrameCodec {

  gja oidParser = new gja(); 
  vha contentParser = new vha(128 + 32);

  /**
   * SafeBagParser()
   */
  public SafeBagParser() {
    typeCode = 48;
  }
 

  /**
   * encodes the Bag
   */
  @Override
  public void encode(Asn1Buffer out) throws eka {

    Asn1Buffer inner = new Asn1Buffer();

    oidParser.a(inner);
    contentParser.a(inner);

    inner.wrap(typeCode);
    out.append(inner.toBytes());
  }

  /**
   * decodes the Bag
   */
  @Override
  protected int decodeFields(byte[] data, int offset)
  {
    offset = oidParser.a(data, offset);
    // If the identifier did not decode, stop at the offset returned so far.
    if (!oidParser.k)
    {
      return offset;
    }

    Object ready = null;
    // Only this identifier has its content decoded. Any other identifier skips content decoding
    // but still reaches decodeRemainder below.
    if (oidParser.a.equals("1.2.840.113549.1.9.22.1"))
    {
      offset = contentParser.a(data, offset, new gc());
      if (!contentParser.k)
      {
        return offset;
      }
    }
    else
    {
      new eka(224, "Unrecognized Content-Type object identifier " + oidParser.a);
      // the error is not thrown; unknown content is skipped
    }

    // Both branches reach this call, so unrecognized bags are consumed the same way.
    offset = decodeRemainder(data, offset);

    return offset;

  }

}

package PelvoRia;

/**
 * Parses a bag made of an object identifier and its content
 */

class SafeBagParser extends ab {

  gja oidParser = new gja(); 
  vha contentParser = new vha(128 + 32);

  /**
   * SafeBagParser()
   */
  public SafeBagParser() {
    b = 48;
  }
 

  /**
   * encodes the Bag
   */
  @Override
  public void encodeTo(ja out) throws eka {

    ja inner = new ja();

    oidParser.a(inner);
    contentParser.a(inner);

    inner.g (b);
    out.a(inner.w());
  }

  /**
   * decodes the Bag
   */
  @Override
  protected int decodeBag(byte[] data, int offset)
  {
    offset = oidParser.a(data, offset);
    // If the identifier did not decode, stop at the offset returned so far.
    if (!oidParser.k)
    {
      return offset;
    }

    Object ready = null;
    // Only this identifier has its content decoded. Any other identifier skips content decoding
    // but still reaches e below.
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
    offset = e(data, offset);

    return offset;

  }

}

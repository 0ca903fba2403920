package PelvoRia;

/**
 * An [n] EXPLICIT element: a context tag around one whole element, the value.
 */
class ExplicitElement extends Asn1Object {
  Asn1Object value;

  ExplicitElement(int tag) {
    this.tag = tag;
  }

  @Override
  public void encode(Asn1Buffer output) throws BaseException {
    Asn1Buffer b = new Asn1Buffer();
    value.encode(b);
    b.wrap(tag);
    output.append(b.toBytes());
  }

  /** Decodes into the current value. */
  @Override
  public void decode(Asn1Buffer input) throws BaseException {
    decodeContent(input, value);
  }

  /** Decodes the wrapped element into target, which becomes the value. */
  void decodeContent(Asn1Buffer input, Asn1Object target) throws BaseException {
    Asn1Buffer e = input.readElement();
    readHeader(e);
    target.decode(e);
    e.endElement();
    value = target;
  }
}

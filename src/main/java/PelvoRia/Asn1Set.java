package PelvoRia;

import java.util.ArrayList;
import java.util.List;

/**
 * A SET OF items (tag 49 unless set otherwise); createItem makes each item that decode reads.
 */
abstract class Asn1Set {
  int tag = 49;
  List<Asn1Item> items = new ArrayList<Asn1Item>();

  protected abstract Asn1Item createItem();

  public abstract void encode(Asn1Buffer output) throws CryptoException;

  /** Reads the set: one item for each element in it. */
  public void decode(Asn1Buffer input) throws BaseException {
    Asn1Buffer e = input.readElement();
    e.readHeader(tag);
    items.clear();
    while (e.peekTag() != -1) {
      Asn1Item item = createItem();
      item.decode(e);
      items.add(item);
    }
    e.endElement();
  }
}

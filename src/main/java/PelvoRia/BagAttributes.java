package PelvoRia;

/**
 * The optional SET of a bag's attributes, each kept as encoded; present tells whether it is there.
 */
class BagAttributes extends Asn1Set {
  private boolean present;

  boolean isPresent() {
    return present;
  }

  void setPresent(boolean present) {
    this.present = present;
  }

  void setTag(int tag) {
    this.tag = tag;
  }

  @Override
  protected Asn1Item createItem() {
    return new AttributeValue();
  }

  @Override
  public void encode(Asn1Buffer output) {
    Asn1Buffer b = new Asn1Buffer();
    for (Asn1Item item : items) {
      item.encode(b);
    }
    b.wrap(tag);
    output.append(b.toBytes());
  }
}

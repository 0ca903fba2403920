package PelvoRia;

/**
 * A record preset holding its record type.
 */
class RecordPreset {
  int type;

  void setType(int type) {
    this.type = type;
  }
}

package PelvoRia;

/**
 * RecordPreset configured with the value 7
 */

class FixedRecordType extends RecordPreset {
  
  public FixedRecordType() {
    // The preset value is applied at construction; callers cannot choose another.
    setType(7);
  }  
  

}

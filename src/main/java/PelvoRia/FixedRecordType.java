package PelvoRia;

/**
 * phc preset configured with the value 7
 */

class FixedRecordType extends phc {
  
  public FixedRecordType() {
    // The preset value is applied at construction; callers cannot choose another.
    i(7);
  }  
  

}

package PelvoRia;

/**
 *  Where a data source takes its column definitions from
 */

enum DataSourceKind {
  
  /** from data*/
  FROM_DATA,
  
  /**from columns*/
  FROM_COLUMNS,

  /** from script*/
  FROM_SCRIPTINFO
  
  ;

  public static DataSourceKind[] allValues() {
    // Returns a fresh array each call, so changing it affects no other caller.
    return (DataSourceKind[])values().clone();
  }

  public static DataSourceKind fromName(String name) {
    // Matching is exact and case-sensitive. An unknown name throws IllegalArgumentException, and
    // null throws NullPointerException.
    return (DataSourceKind)Enum.valueOf(DataSourceKind.class, name);
    }

}

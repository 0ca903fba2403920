/*
 * Result set whose metadata is built lazily on first request through the connection's class
 * factory and then cached for later calls.
 */
package cdata.jdbc.servicenow;

import PelvoRia.BaseException;
import PelvoRia.ConnectionBase;
import PelvoRia.DescribedResultData;
import PelvoRia.DriverSQLException;
import PelvoRia.ResultData;
import PelvoRia.ResultDescriptor;
import PelvoRia.ResultSetBase;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class ServiceNowResultSet extends ResultSetBase implements ResultSet {
  /**
   * Stays null until getMetaData succeeds; a failed attempt leaves it null, so the next call tries
   * again.
   */
  private ResultSetMetaData metaData;

  ServiceNowResultSet(ResultData batch, ConnectionBase conn) throws SQLException {
    super(batch, conn);
  }
  
  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    if (metaData == null) {
      try {
        ResultDescriptor rd = null;
        // Only DescribedResultData carries a descriptor; for any other data the metadata is built
        // with a null descriptor.
        if (resultData instanceof DescribedResultData) {
          rd = ((DescribedResultData)resultData).getDescriptor();
        }
        metaData = connection.createClassFactory().createResultSetMetaData(connection, resultData.getColumns(), rd);
      } catch (Exception ex) {
        throw new DriverSQLException(BaseException.describe(ex));
      }
    }
    return metaData;
  } 
}

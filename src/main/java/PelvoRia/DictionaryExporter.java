/*
 * Lists a table's columns by reading the table list first and then the dictionary in pages,
 * sending each column back as one output row. loadDictionary calls the request action twice over,
 * and each returned record comes back through processRecord. The loadingTables flag decides
 * whether a record is stored as a table or as a column. Table names arrive with a sys_ prefix, are
 * kept internally as system_, and are turned back into sys_ when the dictionary query is built.
 * Columns are only written once every page has been read.
 */
package PelvoRia;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Lists the columns of a table and of its parent tables from the sys_dictionary
 */

public class DictionaryExporter extends InstanceOperation
implements RecordReceiver, Operation
{
	/**
	 * Columns from every dictionary page, in arrival order. writeColumns sends them out only after
	 * the paging loop ends.
	 */
	private ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
	/**
	 * Maps a table name to the StringBuilder of its joined references. An entry is stored only
	 * when a reference list exists, so a table with none is looked up again on each call and
	 * yields "".
	 */
	private Hashtable referenceCache = new Hashtable();
	/**
	 * Filled only during the table pass. Names and super classes are already rewritten from sys_
	 * to system_.
	 */
	private ArrayList<TableInfo> tables = new ArrayList<TableInfo>();
	private boolean loadingTables = false;	
	/**
	 * Start position of the next dictionary page. It grows by the number of records counted in
	 * each page.
	 */
	private int offset = 0;

	/**
	 * Records received in the current page. It is reset to zero after each request.
	 */
	private int pageRecordCount = 0;
	/**
	 * Page size. A page that returns fewer records than this is treated as the last one.
	 */
	private static int pageLimit = 10000;


	@Override
	public String describe() {
		return "";
	}

	/**
	   Process the request
	 */
	@Override
	public void executeRequest(OperationContext cxt)
			throws LookupException
			{
		// setUp runs first because loadDictionary reads workContext and callerContext.
		setUp (cxt);
		loadDictionary();
			}

	private void loadDictionary() throws LookupException {

		String filterPath = workContext.getInput("BaseUrl");
		String requestUrl = filterPath + "sys_db_object";
		// jsonPath and requesttype are set once here. The dictionary requests below change only
		// url, so they reuse these settings.
		workContext.setInput("jsonPath", "/json/result");
		workContext.setInput("url", requestUrl);
		workContext.setInput("requesttype", "GET");	

		// Set before the call so that processRecord stores each record it receives as a TableInfo.
		loadingTables = true;
		callerContext.call(new HubspotRequestAction(), workContext, this);

		StringBuilder buff = new StringBuilder();
		String tableName = callerContext.getInput("tablename");
		// tablename must not be null. Example: "system_user" becomes "name=sys_user"; a name
		// without the prefix is used unchanged.
		buff.append("name=" +  (tableName.startsWith("system_") ? "sys_" + tableName.substring("system_".length()) : tableName));

		// Only the requested table's direct superclass is added to the query as an OR term.
		for(TableInfo table: tables)
		{
			if(!StringUtil.isNullOrEmpty(table.superClass))
			{
				for(TableInfo table1: tables)
				{
					// The search stops at the first table whose sysId matches the super class,
					// whether or not that table is the one requested.
					if(table.superClass.equals(table1.sysId))
					{

						if(StringUtil.isEqual(table.tableName, tableName))
						{
							String superClassName = table1.tableName;
							// Example: a super class named "system_task" adds "^ORname=sys_task",
							// so its columns are also returned.
							buff.append("^ORname=" + (superClassName.startsWith("system_") ? "sys_" + superClassName.substring("system_".length()) : superClassName));
						}
						break;
					}
				}
			}
		}


		// Cleared so that records from the dictionary requests are treated as columns.
		loadingTables = false;
		boolean recurse = true;

		while(recurse)
		{
			requestUrl = workContext.getInput("BaseUrl") + "sys_dictionary";
			// Example of the first page: offset 0, limit 10000, and a query of ORDERBYname
			// followed by the name terms, URL-encoded as one string.
			requestUrl += "?sysparm_offset=" + (offset) + "&sysparm_limit=" + pageLimit + "&sysparm_query=" + StringUtil.encode("ORDERBY" + "name" + "^" + buff.toString());
			workContext.setInput("url", requestUrl);		
			callerContext.call(new HubspotRequestAction(), workContext, this);		

			// If the last page holds exactly pageLimit records, one more request is made and it
			// returns zero records.
			if(pageRecordCount < pageLimit)
			{
				recurse = false;
			}

			offset += pageRecordCount;
			pageRecordCount = 0;
		}

		writeColumns();

	}

	@Override
	public void processRecord(ResultItem entry) throws LookupException {

		if(loadingTables)
		{
			String entryId = entry.getValue("sys_id");
			String tableName = entry.getValue("name");
			String superClass = entry.getValue("super_class_value");

			if(!StringUtil.isNullOrEmpty(tableName))
			{
				if(tableName.startsWith("sys_"))
				{
					tableName = "system_" + tableName.substring("sys_".length());
				}
			}

			if(!StringUtil.isNullOrEmpty(superClass))
			{
				if(superClass.startsWith("sys_"))
				{
					superClass = "system_" + superClass.substring("sys_".length());
				}
			}

			tables.add(new TableInfo(entryId, tableName, superClass));
			return;
		}

		// Counted before the type filter, so offset follows every record returned, not only the
		// columns that are kept.
		pageRecordCount++;

		String type = entry.getValue("internal_type_value");
		String columnName = entry.getValue("element");
		String formattedName = entry.getValue("name");

		// The name value must be present here, since a null value would fail on startsWith.
		if(formattedName.startsWith("sys_"))
		{
			formattedName = "system_" + formattedName.substring("sys_".length());
		}

		boolean isKey = StringUtil.isEqual(columnName, "sys_id");

		// Records with no type, or with type table_name or collection, are not kept as columns.
		if(!StringUtil.isNullOrEmpty(type) && ((!StringUtil.isEqual(type, "table_name") && !StringUtil.isEqual(type, "collection")) || StringUtil.isEqual(type, "reference")))
		{
			ColumnInfo column = new ColumnInfo(columnName, type, formattedName, "", isKey);
			normalizeType(column);		
			columns.add(column);		

			if(StringUtil.isEqual(type, "reference"))
			{
				// Reference columns are also passed to addReference, which keeps the data that
				// getReferences reads.
				addReference(entry);
			}
		}


	}

	private void writeColumns() throws LookupException
	{
		for(int i = 0; i < columns.size(); i++)
		{
			// "*" is removed from the caller's item once, before the first row. With no columns,
			// nothing is removed.
			if(i==0)
				callerContext.getItem().remove("*");

			// A column of the parent table is listed once, under the table asked for.
			ColumnInfo column = columns.get(i);
			// Every row gets the same table name, derived from the tablename input, whichever
			// table the column came from.
			column.tableName = listedName(callerContext.getInput("tablename"));
			writeColumn(column);
		}
	}	

	private void writeColumn(ColumnInfo column) throws LookupException
	{
		callerContext.setOutput("ColumnName", column.columnName);
		callerContext.setOutput("SystemDataType", column.dataType);
		callerContext.setOutput("TableName", column.tableName);
		callerContext.setOutput("References", getReferences(column.tableName));
		callerContext.setOutput("IsKey", column.isKey + "");
		// Each pushItem emits one output row built from the values just set.
		callerContext.pushItem();
	}

	private String getReferences(String tableName)
	{
		if(referenceCache.containsKey(tableName))
		{
			return ((StringBuilder)(referenceCache.get(tableName))).toString();
		}

		StringBuilder sbuilder = new StringBuilder();
		ArrayList references = referencesByTable.get(tableName);
		if(references != null)
		{
			for(int p=0; p < references.size(); p++)
			{
				sbuilder.append((String)references.get(p));

				// Entries are joined with ";" and no trailing separator: ["a","b"] gives "a;b".
				if (p < references.size() - 1) 
				{
					sbuilder.append(";");
				}
			}

			referenceCache.put(tableName, sbuilder);
		}

		return sbuilder.toString();
	}

	private void normalizeType(ColumnInfo column)
	{
		String type = column.dataType;

		// Example: decimal, boolean, integer and string stay as they are. glide_date_time becomes
		// datetime, and any other type, such as reference, becomes string.
		if(!StringUtil.isEqual(type, "decimal") && !StringUtil.isEqual(type, "boolean") && !StringUtil.isEqual(type, "integer") && !StringUtil.isEqual(type, "string"))
		{
			if(StringUtil.isEqual(type, "glide_date") || StringUtil.isEqual(type, "glide_date_time") || StringUtil.isEqual(type, "glide_time") || StringUtil.isEqual(type, "glide_duration") || StringUtil.isEqual(type, "due_date"))
			{
				type = "datetime";
			}
			else
			{
				type = "string";
			}
		}

		column.dataType = type;		
	}

	private class ColumnInfo 
	{
		public String columnName;
		public String dataType;
		public String tableName;
		public String description;
		public boolean isKey = false;

		public ColumnInfo(String columnName, String dataType, String tableName, String description, boolean isKey)
		{
			this.columnName = columnName;
			this.dataType = dataType;
			this.tableName = tableName;
			this.description = description;
			this.isKey = isKey;
		}
	}

	private class TableInfo
	{
		public String tableName;
		public String sysId;
		public String superClass;

		public TableInfo(String sysId, String tableName, String superClass)
		{
			this.sysId = sysId;
			this.tableName = tableName;
			this.superClass = superClass;			
		}
	}
}

/*
 * Turns a parsed Query into a URL query string of sysparm_ parameters: limit, offset, a comma list
 * of fields, and a sysparm_query made of the filter followed by order terms. Column names are
 * respelled from the SchemaDictionary field definitions. With joins, buildFields checks each LEFT
 * JOIN against the tables' "references" properties, fills the aliases map with dot-path prefixes
 * and records joinClause. qualifyColumn and toColumnOperand read that map, so buildFields must run
 * before any filter is built and before getJoinClause is read; buildUrlQuery calls them in that
 * order. Order terms rely on resolvers added through putResolver.
 */
package PelvoRia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class QueryBuilder
	extends QueryBuilderBase
{
	private SchemaDictionary dictionary = null;
	private Query query = null;
	private StringBuilder joinClause = null;
	/**
	 * Maps each join alias to the prefix its columns take: "." for the main table, ".col" for a
	 * table reached through column col, and ".col.col2" one join further. It stays null until
	 * resolveJoins runs.
	 */
	private Hashtable<String, String> aliases = null;
	/**
	 * Keyed by table name. Only buildOrderBy reads it, and it asks every resolver, whatever table
	 * the order column belongs to.
	 */
	private Hashtable<String, FieldResolver> resolvers = new Hashtable<String, FieldResolver>();
	public static final String AMPERSAND = "&";
	public static final String DOT = ".";
	public static final String COMMA = ",";
	public static final String SEMICOLON = ";";

	/**
	 * One side of a comparison. text holds the respelled column or the constant's string form, and
	 * kind says which; UNKNOWN marks any other expression and makes the comparison be dropped.
	 */
	class Operand
	{
		public String text = "";
		public OperandKind kind = OperandKind.COLUMN;
	}

	enum OperandKind
	{
		COLUMN,
		VALUE,
		UNKNOWN
	}

	/**
	 * In collectJoins, column holds a join alias (the main table's alias at the start) and table
	 * holds the dot-path prefix built so far.
	 */
	class JoinTarget
	{
		public String column = "";
		public String table = "";

		public JoinTarget(String column, String table)
		{
			this.column = column;
			this.table = table;
		}
	}

	public class ColumnRef
	{
		public String table;
		public String column;
		public String alias;

		public ColumnRef(String table, String column, String alias, String type)
		{
			this.table = table;
			this.column = column;
			this.alias = alias;
		}
	}

	public QueryBuilder(SchemaDictionary dictionary, Query query)
	{
		this.dictionary = dictionary;
		this.query = query;
	}

	/**
	 * A later resolver for the same table replaces the earlier one.
	 */
	public void putResolver(String table, FieldResolver resolver)
	{
		resolvers.put(table, resolver);
	}

	/**
	 * Casts query to JoinQuery, so any other Query type fails here. Each parameter but
	 * sysparm_query is followed by &, and sysparm_query always comes last, giving for example
	 * ?sysparm_limit=10&sysparm_fields=<fields>&sysparm_query=<filter>^ORDERBYnumber. With no
	 * sysparm_query, the string ends with & or is only ?.
	 */
	public String buildUrlQuery()
		throws Exception
	{
		StringBuilder builder = new StringBuilder();
		builder.append("?");

		// -1 marks an unset limit or offset; any other value, zero included, is sent.
		if (((JoinQuery) query).getLimit() != -1)
		{
			String limit = ((JoinQuery) query).getLimit() + "";

			if (!StringUtil.isEmpty(limit))
			{
				builder.append("sysparm_limit=").append(limit).append(AMPERSAND);
			}
		}

		if (((JoinQuery) query).getOffset() != -1)
		{
			String offset = ((JoinQuery) query).getOffset() + "";

			if (!StringUtil.isEmpty(offset))
			{
				builder.append("sysparm_offset=").append(offset).append(AMPERSAND);
			}
		}

		// Check whether any join clauses are used
		StringBuilder builderFields = new StringBuilder();

		if (query.hasJoins())
		{
			builderFields.append(buildFields());
		}

		else
		{
			// Without joins, each selected column is respelled against the main table, and the
			// list is not passed through StringUtil.encode as it is on the join path.
			int stop = query.getColumns().size();

			for (int i = 0; i < stop; i++)
			{
				builderFields.append(fieldName(query.getTableName(), ((Column) query.getColumns().get(i)).getColumnName()));

				if (i < stop - 1)
				{
					builderFields.append(COMMA);
				}
			}
		}

		// An empty list, or one starting with *, sends no sysparm_fields. An unexpanded * on the
		// no-join path therefore selects no field list.
		if (builderFields.length() > 0 &&
			builderFields.charAt(0) != '*')
		{
			builder.append("sysparm_fields=").append(builderFields).append(AMPERSAND);
		}

		String filter = buildFilter();
		String orderby = buildOrderBy();

		// Each order term starts with ^, so it follows the filter directly: filter a=1 with
		// ascending order on b gives a=1^ORDERBYb.
		if (!StringUtil.isEmpty(filter) ||
			!StringUtil.isEmpty(orderby))
		{
			builder.append("sysparm_query=");

			if (!StringUtil.isEmpty(filter))
			{
				builder.append(filter);
			}

			if (!StringUtil.isEmpty(orderby))
			{
				builder.append(orderby);
			}
		}

		return builder.toString();
	}

	/**
	 * joinClause is only created by buildFields, so with joins this must be called after
	 * buildUrlQuery or buildFields. The text lists table.field=qualified pairs separated by
	 * commas.
	 */
	public String getJoinClause()
	{
		String joinText = "";

		// Check whether any join clauses are used
		if (query.hasJoins())
		{
			joinText = joinClause.toString();
		}

		return joinText;
	}


	/**
	 * No where clause gives an empty string.
	 */
	private String buildFilter()
		throws Exception
	{
		StringBuilder builderWhere = new StringBuilder();

		if (query.getWhere() != null)
		{
			appendCondition(query.getWhere(), builderWhere, null);
		}

		return builderWhere.toString();
	}


	/**
	 * Returns true when a comparison cannot be expressed and nothing was written, and false
	 * otherwise; a logical node always returns false. For And, skipped children are dropped: a=1
	 * And <unsupported> writes a=1^, and the trim leaves a=1. For Or, the node is written only if
	 * both children were written, so a=1 Or <unsupported> writes nothing rather than a narrower
	 * filter.
	 */
	private boolean appendCondition(Expression condition, StringBuilder builderCondition, String parentOp)
		throws Exception
	{
		if (condition instanceof LogicalExpression)
		{
			LogicalExpression logical = (LogicalExpression) condition;
			LogicalOperator op = logical.getOperator();

			// Logical operators other than And and Or write nothing and still return false.
			if (op == LogicalOperator.And  ||
				op == LogicalOperator.Or)
			{
				StringBuilder childBuilder = new StringBuilder();
				String opStr = (op == LogicalOperator.And ? "^" : "^OR");
				boolean found = appendCondition(logical.getLeft(), childBuilder, null);
				childBuilder.append(opStr);
				boolean rightFound = appendCondition(logical.getRight(), childBuilder, null);

				// The trim is an else-if chain, so at most one leading or trailing separator is
				// removed. ^OR is tested before ^ so that its letters are not left behind.
				if (!found  &&
					!rightFound  ||
					op == LogicalOperator.And)
				{
					// Remove a starting or ending clause operator
					if (childBuilder.indexOf("^OR") == 0)
					{
						childBuilder.replace(0, 3, "");
					}

					else if (childBuilder.indexOf("^") == 0)
					{
						childBuilder.replace(0, 1, "");
					}

					else if (childBuilder.toString().endsWith("^OR"))
					{
						childBuilder.replace(childBuilder.length() - 3, childBuilder.length(), "");
					}

					else if (childBuilder.toString().endsWith("^"))
					{
						childBuilder.replace(childBuilder.length() - 1, childBuilder.length(), "");
					}

					// When both children of an And were skipped, childBuilder holds only ^, and
					// the trim leaves it empty.
					builderCondition.append(childBuilder);
				}
			}
		}

		else
		{
			ComparisonExpression operation = (ComparisonExpression) condition;
			ComparisonOperator op = operation.getOperator();

			// Operators outside the six comparisons are skipped.
			if (!isComparisonOperator(op))
			{
				return true;
			}

			Operand left = resolveOperand(operation.getLeft());
			Operand right = resolveOperand(operation.getRight());

			// Two columns, two constants or any unresolved expression cannot be sent, so the
			// comparison is skipped. A constant on the left is moved to the right side.
			boolean flag = (left.kind == OperandKind.UNKNOWN);
			flag = flag || (right.kind == OperandKind.UNKNOWN);

			if (flag)
			{
				return true;
			}

			else
			{
				if (left.kind == OperandKind.COLUMN)
				{
					if (right.kind == OperandKind.COLUMN)
					{
						return true;
					}
				}
				else
				{
					if (right.kind != OperandKind.COLUMN)
					{
						return true;
					}

					// The column goes to the left, so the comparison is mirrored
					op = reverseOperator(op);
					Operand temp = left;
					left = right;
					right = temp;
				}
			}

			// Only the value goes through StringUtil.encode; the column text is appended as it is.
			String opstr = operatorSymbol(op);
			String value = right.text;
			builderCondition.append(left.text).append(opstr).append(StringUtil.encode(value));
		}

		return false;
	}


	/**
	 * EQUAL and NOT_EQUAL are symmetric and come back unchanged. Mirroring turns 5 < priority into
	 * priority > 5 once the sides are swapped.
	 */
	private ComparisonOperator reverseOperator(ComparisonOperator op)
	{
		if (op == ComparisonOperator.BIGGER)
		{
			op = ComparisonOperator.SMALLER;
		}

		else if (op == ComparisonOperator.SMALLER)
		{
			op = ComparisonOperator.BIGGER;
		}

		else if (op == ComparisonOperator.BIGGER_EQUAL)
		{
			op = ComparisonOperator.SMALLER_EQUAL;
		}

		else if (op == ComparisonOperator.SMALLER_EQUAL)
		{
			op = ComparisonOperator.BIGGER_EQUAL;
		}

		return op;
	}


	/**
	 * Only column references and constants resolve. Anything else becomes UNKNOWN, which makes
	 * appendCondition skip the comparison.
	 */
	private Operand resolveOperand(Expression opnd)
		throws LookupException
	{
		Operand operand = new Operand();

		try
		{
			if (opnd instanceof ColumnReference)
			{
				operand = toColumnOperand((ColumnReference) opnd);
			}

			else if (opnd instanceof ConstantExpression)
			{
				operand = toValueOperand((ConstantExpression) opnd);
			}

			else
			{
				operand.kind = OperandKind.UNKNOWN;
			}
		}
		catch (LookupException exception)
		{
			throw exception;
		}

		return operand;
	}


	private boolean isComparisonOperator(ComparisonOperator op)
	{
		if (op != ComparisonOperator.EQUAL  &&
			op != ComparisonOperator.NOT_EQUAL  &&
			op != ComparisonOperator.SMALLER  &&
			op != ComparisonOperator.SMALLER_EQUAL  &&
			op != ComparisonOperator.BIGGER  &&
			op != ComparisonOperator.BIGGER_EQUAL)
		{
			return false;
		}

		else
		{
			return true;
		}
	}


	/**
	 * Returns null only for operators that isComparisonOperator already rejects.
	 */
	private String operatorSymbol(ComparisonOperator op)
	{
		if (ComparisonOperator.EQUAL == op)
		{
			return "=";
		}

		else if (ComparisonOperator.BIGGER_EQUAL == op)
		{
			return ">=";
		}

		else if (ComparisonOperator.BIGGER == op)
		{
			return ">";
		}

		else if (ComparisonOperator.SMALLER_EQUAL == op)
		{
			return "<=";
		}

		else if (ComparisonOperator.SMALLER == op)
		{
			return "<";
		}

		else if (ComparisonOperator.NOT_EQUAL == op)
		{
			return "!=";
		}

		else
		{
			return null;
		}
	}


	/**
	 * Only column order items count. Each resolver whose field name equals the order name (in any
	 * case) adds one term with the field's name, so several matching resolvers repeat it. Any
	 * direction other than Asc sorts descending; for example, "Number" ascending gives
	 * "^ORDERBYnumber".
	 */
	private String buildOrderBy()
		throws LookupException
	{
		String orderBy = "";

		for (OrderItem ord : ((JoinQuery)query).getOrderBy())
		{
			if (ord.getExpression() instanceof ColumnReference)
			{
				ColumnReference col = (ColumnReference) ord.getExpression();
				Enumeration keys = resolvers.keys();

				while (keys.hasMoreElements())
				{
					FieldResolver res = resolvers.get(keys.nextElement());
					FieldDefinition fld = res.findField(col.getColumnName());
					String fldName = ord.getName();

					if (StringUtil.isEqual(fldName, fld.getName()))
					{
						// Each term starts with ^ so it can follow the filter or another term
						// without a separate separator.
						orderBy += "^";

						switch (ord.getDirection())
						{
							case Asc:
								orderBy += "ORDERBY" + fld.getName();
								break;

							default:
								orderBy += "ORDERBYDESC" + fld.getName();
								break;
						}
					}
				}
			}
		}

		return orderBy;
	}


	/**
	 * refHash maps a table to the tables it references, each with a list of keys. A repeated key
	 * is appended again, not merged.
	 */
	private static void addReference(Hashtable<String, Hashtable<String, ArrayList<String>>> refHash, String table, String ref, String key)
	{
		// The reference to another table already exists
		if (refHash.containsKey(table))
		{
			Hashtable<String, ArrayList<String>> items = refHash.get(table);

			// The reference to another table is already defined and has more than one definition
			if (items.containsKey(ref))
			{
				items.get(ref).add(key);
			}

			// The reference to another table doesn't exist yet
			else
			{
				ArrayList<String> keys = new ArrayList<String>();
				keys.add(key);
				items.put(ref, keys);
			}
		}

		// The table has not been defined with a reference yet
		else
		{
			Hashtable<String, ArrayList<String>> items = new Hashtable<String, ArrayList<String>>();
			ArrayList<String> keys = new ArrayList<String>();
			keys.add(key);
			items.put(ref, keys);
			refHash.put(table, items);
		}
	}


	/**
	 * The "references" property is a semicolon list of ref,key pairs: "a,x;b,y" records that table
	 * references a through x and b through y. Only the first two comma parts of each entry are
	 * used.
	 */
	private static void addReferences(Hashtable<String, Hashtable<String, ArrayList<String>>> refHash, FieldDefinition field, String table)
		throws LookupException
	{
		String refs = field.getProperty("references");
		String[] lines = StringUtil.split(refs, SEMICOLON);

		for (String line : lines)
		{
			String[] columns = StringUtil.split(line, COMMA);
			addReference(refHash, table, columns[0], columns[1]);
		}
	}


	/**
	 * Walks the accepted joins depth-first from the main table. For each mainCol;joinAlias entry
	 * under the current table, it maps joinAlias to the parent prefix plus .mainCol and then
	 * recurses from that alias. For example, main alias t, a join u on t.owner and a join v on
	 * u.group give u → .owner and v → .owner.group.
	 */
	private void collectJoins(Hashtable<String, String> itemHash, JoinTarget items, ItemList<TableReference> alias,
		Hashtable<String, Hashtable<String, ArrayList<String>>> refHash)
	{
		Hashtable<String, ArrayList<String>> references = refHash.get(resolveTable(items.column, alias));

		if (references == null)
		{
			return;
		}

		else
		{
			Enumeration keys = references.keys();

			while (keys.hasMoreElements())
			{
				String keyItem = (String) keys.nextElement();
				Iterator items2 = references.get(keyItem).iterator();

				while (items2.hasNext())
				{
					String item = (String)items2.next();
					String[] itemObjects = StringUtil.split(item, SEMICOLON);
					String keyname = items.table + DOT + itemObjects[0];
					String value = itemObjects[1];
					JoinTarget childItem = new JoinTarget(value, keyname);
					itemHash.put(value, keyname);
					collectJoins(itemHash, childItem, alias, refHash);
				}
			}
		}
	}


	/**
	 * The first field whose "key" property equals the string true names the key field; when no
	 * field has one, sys_id is assumed.
	 */
	private String getKeyField(String table)
		throws LookupException
	{
		FieldDefinition[] fields = fetchFieldDefs(null, null, table);

		for (int i = 0; i < fields.length; i++)
		{
			String keyField = fields[i].getProperty("key");

			if (StringUtil.isEqual(keyField, "true"))
			{
				return fields[i].getName();
			}
		}

		return "sys_id";
	}


	/**
	 * Checks every join and records in itemAliases which column of which table leads to each join
	 * alias; a failed check throws before any aliases are built. A join passes only if it is LEFT,
	 * is not a self join, uses the join table's key field on its side, and the main table's
	 * references list the join table with exactly that main column. References are collected from
	 * the main table and from each joined table as its clause is reached, so a join off a joined
	 * table must come after that table's own join.
	 */
	private void resolveJoins(ItemList<TableReference> alias, String mainTableColumn, FieldDefinition mainField, ArrayList<String> fields,
		boolean hasStar)
		throws Exception
	{
		Hashtable itemAliases = new Hashtable();
		Hashtable<String, Hashtable<String, ArrayList<String>>> references =
			new Hashtable<String, Hashtable<String, ArrayList<String>>>();

		// The table's references property is read from its first field definition, here and for
		// each join table.
		addReferences(references, mainField, mainTableColumn);

		Iterator i = ((JoinQuery) query).getJoins().iterator();

		while (i.hasNext())
		{
			JoinClause join = (JoinClause) i.next();

			if (join.getJoinType() != JoinType.LEFT)
			{
				throw Messages.createException("500", "Only LEFT JOINS are supported", new Object[0]);
			}

			String joinTable = join.getTableName();
			FieldDefinition[] fieldProperties = fetchFieldDefs(null, null, joinTable.toLowerCase());
			addReferences(references, fieldProperties[0], joinTable);

			// Add all fields to the SELECT query if '*' is used
			if (hasStar)
			{
				for (int count = 0; count < fieldProperties.length; count++)
				{
					fields.add(joinTable + DOT + fieldProperties[count].getName());
				}
			}

			// The condition must compare two plain columns; the casts fail for anything else.
			ComparisonExpression expr = (ComparisonExpression)join.getCondition();
			Column mainColumn = (Column)expr.getLeft();
			String joinColumnName = ((Column)expr.getRight()).getColumnName();

			// The main column is the side of the condition that does not belong to the joined table
			if (StringUtil.isEqual(resolveTable(mainColumn.getTableAlias(), alias), joinTable))
			{
				joinColumnName = mainColumn.getColumnName();
				mainColumn = (Column)expr.getRight();
			}

			String mainTableName = resolveTable(mainColumn.getTableAlias(), alias);
			String mainColumnName = mainColumn.getColumnName();

			if (StringUtil.isEqual(mainTableName, joinTable))
			{
				throw Messages.createException("500", "Self joins are not supported", new Object[0]);
			}

			// The references map is keyed by table names as the query spells them, and Hashtable
			// lookups are case-sensitive.
			Hashtable mainTableHash = references.get(mainTableName);

			if (mainTableHash != null)
			{
				// Do not allow joins on any other column than the key field of the join table
				String keyField = getKeyField(joinTable);

				if (!StringUtil.isEqual(joinColumnName, keyField))
				{
					throw Messages.createException("500", "Cannot join table {0} with table {1} using {2}", new Object[] {mainTableName,
						joinTable, joinColumnName});
				}

				// The main column is compared with equals, so case must match the references
				// property.
				if (mainTableHash.containsKey(joinTable))
				{
					boolean foundColumn = false;
					ArrayList<String> referencingColumns = (ArrayList<String>) mainTableHash.get(joinTable);
					Iterator i2 = referencingColumns.iterator();

					while (i2.hasNext())
					{
						String item = (String)i2.next();

						if (item.equals(mainColumnName))
						{
							foundColumn = true;
							break;
						}
					}

					if (!foundColumn)
					{
						throw Messages.createException("500", "Cannot join table {0} with table {1} using {2}", new Object[] {mainTableName,
							joinTable, joinColumnName});
					}

					else
					{
						// Stored as mainColumn;joinAlias under the main table name, the form that
						// collectJoins splits.
						addReference(itemAliases, mainTableName, joinTable, mainColumnName + SEMICOLON + join.getTable().getAlias());
					}
				}

				else
				{
					throw Messages.createException("500", "Cannot join table {0} with table {1} using {2}", new Object[] {mainTableName,
						joinTable, joinColumnName});
				}
			}

			else
			{
				throw Messages.createException("500", "There exists no relation between tables {0} and {1}", new Object[] {mainTableName,
					joinTable});
			}
		}

		// Create aliases hashtable
		aliases = new Hashtable<String, String>();
		// The walk starts from the main table's alias, which collectJoins maps back to the table
		// name through resolveTable.
		JoinTarget items = new JoinTarget(resolveColumnName(mainTableColumn, alias), "");
		collectJoins(aliases, items, alias, itemAliases);
	}

	// ==============================================================================
	public static String resolveColumnName(String alias, ItemList<TableReference> tables)
	{
		// Maps a table name to the alias of its first matching reference, ignoring case. An
		// unknown name comes back unchanged.
		for (int x=0; x<tables.size(); x++)
		{
			if (tables.get(x).getName().toLowerCase().equals(alias.toLowerCase()))
				return tables.get(x).getAlias();
		}

		// if the name could not be resolved, then return the originating alias
		return alias;
	}
	// ==============================================================================


	public String buildFields()
		throws Exception
	{
		// Resets joinClause. Only with joins does it return the encoded comma list of qualified
		// fields; without joins it returns an empty string and leaves aliases untouched.
		String queryString = "";
		joinClause = new StringBuilder();
		String mainTableColumn = ((JoinQuery) query).getTableName();
		ItemList<TableReference> alias = collectAliases();

		// Check whether any join clauses are used
		if (query.hasJoins())
		{
			ArrayList<String> fields = new ArrayList<String>();
			Iterator i = ((JoinQuery) query).getColumns().iterator();

			while (i.hasNext())
			{
				Column column = (Column) i.next();
				// Each column is taken as table.column; only a lone * is expanded to all fields.
				fields.add(column.getQualifiedName());
			}

			FieldDefinition[] fieldProperties = fetchFieldDefs(null, null, mainTableColumn.toLowerCase());
			boolean hasStar = false;

			// If '*' is used we need to replace this wildcard with the list of all columns
			if (fields.size() == 1 && ((String)fields.get(0)).equals("*"))
			{
				fields.remove(0);

				for (int count = 0; count < fieldProperties.length; count++)
				{
					fields.add(mainTableColumn + DOT + fieldProperties[count].getName());
				}

				hasStar = true;
			}

			// Identify related tables using JOIN clause
			resolveJoins(alias, mainTableColumn, fieldProperties[0], fields, hasStar);

			// Map the main table alias to '.' so the fields of the main table do not get a prefix
			String mainTableAlias = ((JoinQuery) query).getTable().getAlias();
			// This must come after resolveJoins, because that call replaces aliases. qualifyColumn
			// compares this entry to DOT by reference, so only this stored constant marks the main
			// table.
			aliases.put(mainTableAlias, DOT);

			StringBuilder builderCol = new StringBuilder();

			for (int count = 0; count < fields.size(); count++)
			{
				// With main alias t and u mapped to .owner, the fields t.name and u.title give
				// builderCol name,owner.title and joinClause t.name=name,u.title=owner.title, when
				// the dictionary spells the fields that way.
				String[] parts = StringUtil.split(fields.get(count),  DOT);
				String joinTable = parts[0];
				String joinField = parts[1];
				String tmp = qualifyColumn((String)fields.get(count), alias);
				builderCol.append(tmp);
				joinClause.append(joinTable.toLowerCase()).append(DOT).append(
					joinField.toLowerCase()).append("=").append(tmp);

				if (count < fields.size() - 1)
				{
					builderCol.append(COMMA);
					joinClause.append(COMMA);
				}
			}

			queryString = StringUtil.encode(builderCol.toString());
		}

		return queryString;
	}


	/**
	 * Maps an alias to its table name, ignoring case. Text that is no alias is returned as it is,
	 * so a table name passes through.
	 */
	private static String resolveTable(String alias, ItemList<TableReference> aliases)
	{
		String actual = alias;
		Iterator i = aliases.iterator();

		while (i.hasNext())
		{
			TableReference aliasItem = (TableReference) i.next();
			String actualItem = aliasItem.getAlias();

			if (actualItem.equalsIgnoreCase(alias))
			{
				return aliasItem.getName();
			}
		}

		return actual;
	}


	/**
	 * Finds the prefix by the part before the dot, first as an alias and then as a table name
	 * converted to its alias. The stored prefix loses its leading dot: .owner with column title
	 * gives owner.title. A table that is neither the main table nor a joined one leaves the prefix
	 * null, and aliases must already be filled by resolveJoins.
	 */
	private String qualifyColumn(String columnName, ItemList<TableReference> aliases)
		throws LookupException
	{
		String[] parts = StringUtil.split(columnName, DOT);
		String tableAlias = parts[0];
		String columnAlias = fieldName(tableAlias, parts[1]);
		// Use supplied table alias as index to retrieve table prefix
		String tablePrefix = (String)this.aliases.get(tableAlias);

		// If client prefixed with actual table name we need to translate this
		// to our prefix, which may be an alias or '.' for the main table
		if (tablePrefix == null)
		{
			Iterator i = aliases.iterator();

			while (i.hasNext())
			{
				TableReference alias = (TableReference) i.next();
				String aliasedTable = alias.getName();

				if (StringUtil.isEqual(tableAlias, aliasedTable))
				{
					String actual = alias.getAlias();
					tablePrefix = (String)this.aliases.get(actual);

					break;
				}
			}
		}

		String qualifiedName;

		// If table prefix is '.' then we need to use only the column alias
		// with no prefix
		if (tablePrefix == DOT)
		{
			qualifiedName = columnAlias;
		}

		// In any other case, we need to prefix with '<TABLE PREFIX>.<COLUMN ALIAS>'
		else
		{
			qualifiedName = tablePrefix.substring(1) + DOT + columnAlias;
		}

		return qualifiedName;
	}


	/**
	 * The main table comes first, then each join's table in join order, with null tables left out.
	 * A fresh list is built on every call.
	 */
	private ItemList<TableReference> collectAliases()
	{
		ItemList<TableReference> alias = new ItemList<TableReference>();

		if (query.getTable() != null)
		{
			alias.add(query.getTable());
		}

		if (query instanceof JoinQuery)
		{
			JoinQuery joinQuery = (JoinQuery) query;
			Iterator i = joinQuery.getJoins().iterator();

			while (i.hasNext())
			{
				JoinClause join = (JoinClause) i.next();
				TableReference table = join.getTable();

				if (table != null)
				{
					alias.add(table);
				}
			}
		}

		return alias;
	}


	/**
	 * Returns the definitions for one table; an empty name is never looked up and gives null.
	 */
	private FieldDefinition[] fetchFieldDefs(String schemaClassEs, String filterGroups, String tableName)
		throws LookupException
	{
		// Create a Vector for the columnNames to use in the function
		Vector<String> columnNames = new Vector<String>();
		columnNames.add(tableName);
		// Retrieve all provided names from the schema
		Hashtable<String, FieldDefinition[]> tableProperties = fetchFieldDefsMap(schemaClassEs, filterGroups, columnNames);

		return (FieldDefinition[]) tableProperties.get(tableName.toLowerCase());
	}


	/**
	 * Each call asks the dictionary again and keys the results by lower-cased name. Any failure is
	 * rethrown as a LookupException that carries the described cause.
	 */
	private Hashtable<String, FieldDefinition[]> fetchFieldDefsMap(String schemaClasses, String filterGroups,
		Vector<String> columnNames)
		throws LookupException
	{
		try
		{
			Hashtable<String, FieldDefinition[]> tableArray = new Hashtable<String, FieldDefinition[]>();
			Iterator i = columnNames.iterator();

			while (i.hasNext())
			{
				String columnName = (String) i.next();

				if (columnName != null  &&
					columnName.length() > 0)
				{
					FieldDefinition[] props = dictionary.getFields(schemaClasses, filterGroups, columnName);
					tableArray.put(columnName.toLowerCase(), props);
				}
			}

			return tableArray;
		}
		catch(Exception exception)
		{
			throw new LookupException("", BaseException.describe(exception));
		}
	}


	/**
	 * Without joins, the column is respelled against the main table. With joins, the column's own
	 * table alias chooses the prefix through qualifyColumn, which needs the aliases that
	 * buildFields fills.
	 */
	private Operand toColumnOperand(ColumnReference columnOp)
		throws LookupException
	{
		Operand operand = new Operand();
		operand.kind = OperandKind.COLUMN;
		operand.text = fieldName(query.getTableName(), columnOp.getColumnName());

		if (query.hasJoins())
		{
			ColumnReference inner = columnOp;
			ItemList<TableReference> rtes = collectAliases();
			String tableName = inner.getTable().getAlias();
			operand.text = qualifyColumn(tableName + DOT + inner.getColumnName(), rtes);
		}

		return operand;
	}


	/**
	 * The table's spelling of a column name, whatever the case written; the table may be given by
	 * its alias. A name the table does not have comes back as it is.
	 */
	private String fieldName(String table, String column)
		throws LookupException
	{
		for (FieldDefinition field : fetchFieldDefs(null, null, resolveTable(table, collectAliases())))
		{
			if (field.getName().equalsIgnoreCase(column))
			{
				return field.getName();
			}
		}

		return column;
	}


	private Operand toValueOperand(ConstantExpression constOp)
	{
		Operand operand = new Operand();
		Value constant = constOp.getValue();
		operand.kind = OperandKind.VALUE;
		operand.text = constant.asString("EMPTY");
		return operand;
	}
}

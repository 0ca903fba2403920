/*
 * Resolves the column references of a SELECT statement against the tables of its join chain and
 * collects them for result building. resolveJoinTree with a builder sets the order: link the join
 * chain and resolve each ON condition, then the select items, WHERE, GROUP BY with ORDER BY,
 * HAVING and paging. Each expression is first turned into a Resolution tree by buildExpression.
 * findUnresolvedColumns swaps select-item references for that item's expression, and resolveColumn
 * binds each remaining ColumnNode to a table and registers a copy in the shared columns map.
 * resolveNode later expands the parent resolver's stars from that map, validates grouping and
 * hands the per-table groups to the builder.
 */
package PelvoRia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class SelectResolver extends Resolver<Query> {
	/**
	 * Holds every registered column reference, keyed by "table.column". The buckets hold copies
	 * made at registration, and this map is what a parent resolver's stars are expanded into.
	 */
	private NodeMap columns = new NodeMap();
	private TableRegistry tables;
	/**
	 * Set in resolveGroupAndOrder when an ORDER BY column is aggregated. It then keeps ORDER BY
	 * out of the GROUP BY overflow, skips the ORDER BY check, and goes to the builder with the
	 * groups.
	 */
	boolean aggregated = false;

	SelectResolver(Query query, TableRegistry tables, QueryNode node, Resolver<Query> parent) {
		super(query, node, parent);
		this.collectAliases();

		this.tables = tables;
	}

	/**
	 * Always throws. The table suffix appears only when a column with a table name is passed: name
	 * "id" with table "orders" yields "Column 'id' was specified multiple times for 'orders'",
	 * while a null column yields just the first part.
	 */
	public static void throwDuplicateColumn(String name, Column column) throws Exception {
		throw new Exception("Column '" + name + "' was specified multiple times"
				+ (column != null && column.getTableName() != null ? " for '" + column.getTableName() + "'" : ""));
	}

	private static void throwUnknownTable(String name, Exception ex) throws Exception {
		throw new Exception("Unknown table '" + name + "'", ex);
	}

	/**
	 * Climbs from the star's parent to the outermost expression, so the message quotes the whole
	 * clause rather than the star alone.
	 */
	private static void throwStarMisplaced(ColumnNode node) throws Exception {
		Expression expr = (node == null ? null : node.getParent());
		if (expr != null) {
			while (expr.getParent() != null)
				expr = expr.getParent();
		}

		throw new Exception("* cannot be put into clause " + expr.getText());
	}

	/**
	 * When the node has a parent, the message names the outermost expression; otherwise it names
	 * only the column, and a null node is reported as "..".
	 */
	private static void throwUnknownColumn(ColumnNode node, Exception ex) throws Exception {
		String name = (node == null ? ".." : node.getName());
		Expression expr = (node == null ? null : node.getParent());
		if (expr != null) {
			while (expr.getParent() != null)
				expr = expr.getParent();
			throw new Exception("Unknown column name '" + name + "'" + " in " + expr.getText(), ex);
		}
		throw new Exception("Unknown column name '" + name + "'", ex);
	}

	private static void throwNotGrouped(String column, String columnAlias, String type, Exception ex) throws Exception {
		throw new Exception("Column '" + column + "' is invalid in the " + type + " list because it is not contained in either an aggregate function or the GROUP BY clause.");
	}

	/**
	 * Rewrites sourceColumns, the parent's map, using keyColumns, this resolver's map. Each "*" is
	 * replaced by one visible node from every key bucket, each other reference is bound to the
	 * visible node under its "alias.name" key, and hidden key nodes are appended. Throws when a
	 * bucket it draws from holds more than one visible node.
	 */
	private void expandColumns(NodeMap sourceColumns, NodeMap keyColumns, int index) throws Exception {
		if (sourceColumns == null)
			return;

		// The nodes are gathered into a list first, because the loop below removes and adds
		// entries in sourceColumns while it runs.
		ArrayList<ColumnNode> allSourceColumns = new ArrayList<ColumnNode>();
		for (NodeMap.NodeBucket bucket : sourceColumns.values()) {
			for (ColumnNode node : bucket.getNodes()) {
				allSourceColumns.add(node);
			}
		}

		for (ColumnNode colRef : allSourceColumns) {
			String name = colRef.getName();
			String tableName = colRef.getColumn().getAlias();

			if (name.equals("*")) {
				// Example: a star at position 3 facing key buckets "t.a" and "t.b" is removed and
				// replaced by their first visible nodes at positions 3 and 4, in the map's key
				// order. resolveOrder can still move some of them to the end.
				int posColumn = colRef.getPosition();
				sourceColumns.removeNode(colRef);
				for (NodeMap.NodeBucket bucket : keyColumns.values()) {
					if (bucket.hasMultipleNodes())
						throwDuplicateColumn(colRef.getName(), colRef.getColumn());

					for (ColumnNode ar : bucket.getNodes()) {
						if (ar.isHidden())
							continue;

						sourceColumns.addNode(ar.getTableIndex(), posColumn++, ar);
						// Only the first visible node of a bucket is taken, so each key column
						// appears once in the expansion.
						break;
					}
				}
			} else {
				// The lookup key pairs the bound column's alias with the reference name, while
				// NodeMap keys use the node's table name, so a match needs the two to agree under
				// the map's comparator.
				String qualifiedName = tableName + "." + name;
				if (keyColumns.containsKey(qualifiedName)) {
					NodeMap.NodeBucket bucket = keyColumns.get(qualifiedName);
					if (bucket.hasMultipleNodes())
						throwDuplicateColumn(colRef.getName(), colRef.getColumn());

					// Each visible node in the bucket is bound in turn; the multiple-node check
					// above leaves at most one.
					for (ColumnNode it : bucket.getNodes()) {
						if (it.isHidden())
							continue;

						colRef.bindTo(it);
					}
				}
			}
		}

		// Hidden key nodes are carried across with no position. resolveOrder gives hidden nodes
		// Integer.MAX_VALUE, so they sort after the visible ones.
		for (NodeMap.NodeBucket bucket : keyColumns.values()) {
			for (ColumnNode cb : bucket.getNodes()) {
				if (!cb.isHidden())
					continue;

				sourceColumns.addNode(cb.getTableIndex(), -1, cb);
			}
		}
	}

	/**
	 * Registration needs a bound column. Passing -1 lets resolveOrder choose the position, and the
	 * map stores a copy of the node.
	 */
	private void registerColumn(ColumnNode node) throws Exception {
		Check.require(node.getColumn() != null);
		this.columns.addNode(getResultIndex(), -1, node);
	}

	/**
	 * Binds an unbound reference to a join-chain table and registers it. The candidates are all
	 * tables, not filtered by name. With tables [a, b], a plain name fails as specified multiple
	 * times, and a node named "*" that isStar() does not report is registered once per table. With
	 * one table the reference binds to it directly. Nodes that are already bound are only
	 * registered.
	 */
	private void resolveColumn(ColumnNode node, ArrayList<Column> joinColumns) throws Exception {
		Check.require(node != null);
		Check.require(node.isQualified() || !Strings.isKeyword(node.getName()));

		if (node.getColumn() == null) {
			String columnName = node.getName();
			ArrayList<Column> matched = joinColumns;
			// An empty join chain leaves nothing to bind to, so every reference becomes an unknown
			// column.
			if (matched.size() == 0) {
				throwUnknownColumn(node, null);
			}

			if (matched.size() > 1 && !node.isStar()) {
				if (columnName.equalsIgnoreCase("*")) {
					// an unqualified star expands to one copy per table
					for (Column column : matched) {
						// Each copy gets its own table and is registered; the early return leaves
						// the original node unregistered.
						ColumnNode instance = node.copy(node.getTableIndex(), node.getBucket());
						instance.setColumn(column);
						registerColumn(instance);
					}
					return;
				} else {
					throwDuplicateColumn(columnName, null);
				}
			} else {
				node.setColumn(matched.get(0));
			}
		}
		registerColumn(node);
	}

	/**
	 * Turns a clause into a Resolution, comparing function names upper-cased, so count(x) is an
	 * aggregate. AVG, COUNT, MIN, MAX and SUM become aggregate resolutions and DISTINCT its own
	 * kind; any other name must be in the function table. A server-side function returns at once
	 * with no child operands. Other functions get every argument built and attached as a child.
	 */
	private Resolution buildClause(Clause clause, boolean isGroupExpr, Expression parent, boolean aggregatedContext) throws Exception {
		if (clause instanceof FunctionClause) {
			FunctionClause func = (FunctionClause) clause;
			String functionName = func.getName();
			if (functionName != null) {
				functionName = functionName.toUpperCase();
			}

			boolean serverSideFunction = false;
			Resolution resolution = null;
			if (Strings.equals(functionName, "AVG") || Strings.equals(functionName, "COUNT") || Strings.equals(functionName, "MIN")
					|| Strings.equals(functionName, "MAX") || Strings.equals(functionName, "SUM")) {
				resolution = new AggregateResolution(func, parent);
			} else if (Strings.equals(functionName, "DISTINCT")) {
				resolution = new DistinctResolution(parent);
			} else {
				FunctionInfo info = getFunctions().get(functionName);
				Check.require(info != null);

				if (info != null && info.isServerSide()) {
					// Argument columns are keyed by upper-cased name, so f(a, A) counts one column
					// and passes, while f(a, b) counts two and throws. The single column, or null
					// when there is none, goes to the server function resolution.
					HashMap<String, Column> requiredFields = new HashMap<String, Column>();
					for (Operand operand : func.getArguments()) {
						Resolution child = buildExpression(operand, func.getAlias(), isGroupExpr, null, null, aggregatedContext);
						collectColumns(child, requiredFields);
					}

					if (requiredFields.size() > 1) {
						throw new Exception("Statement clause with server-side function is not supported: " + SqlFormatter.getFormatter().format(func));
					}

					Column argument = null;
					Iterator<Column> it = requiredFields.values().iterator();
					if (it.hasNext()) {
						argument = it.next();
					}

					return new ServerFunctionResolution(func, parent, argument);
				}

				// A parent that is aggregated, hidden, a wildcard or table-bound yields a
				// FunctionResolution. Otherwise an InResolution is used and its operands are built
				// with no parent.
				boolean aggregateExpr = (parent != null && (parent.isAggregated() || parent.isHidden() || parent.isWildcard() || parent.hasTable()));
				if (aggregateExpr) {
					resolution = new FunctionResolution(functionName, parent, info);
				} else {
					resolution = new InResolution(functionName, parent);
					serverSideFunction = true;
				}
			}

			for (Operand operand : func.getArguments()) {
				// Operands are appended as children in argument order.
				Resolution operandResolution = buildExpression(operand, func.getAlias(), isGroupExpr, (serverSideFunction ? null : resolution), null, aggregatedContext);
				resolution.addChild(null, operandResolution);

			}
			return resolution;
		} else {
			// A clause that wraps an operand is resolved through that operand; a bare
			// ColumnOperand becomes a column resolution, and anything else is rejected.
			Operand operand = clause.getOperand();
			if (operand != null) {
				return buildExpression(operand, clause.getAlias(), isGroupExpr, parent, null, aggregatedContext);
			} else if (clause instanceof ColumnOperand) {
				return new ColumnResolution((ColumnOperand) clause, parent);
			} else
				throw new Exception("Not supported clause: " + clause.getName());
		}
	}

	/**
	 * Depth-first walk that records each bound column under its upper-cased name, so a later
	 * column with the same name replaces an earlier one. Unbound columns, null names and names
	 * equal to Constants.EMPTY are skipped.
	 */
	private void collectColumns(Expression expression, HashMap<String, Column> fields) throws Exception {
		if (expression.getChildren() != null) {
			for (Resolution child : expression.getChildren()) {
				collectColumns(child, fields);
			}
		}
		if (expression instanceof ColumnNode) {
			ColumnNode node = (ColumnNode) expression;
			Column column = node.getColumn();
			if (column == null)
				return;

			String name = column.getName();
			if (name == null || name.equalsIgnoreCase(Constants.EMPTY))
				return;

			String columnName = name.toUpperCase();
			fields.put(columnName, column);
		}
	}

	/**
	 * Comparisons and logical conditions get both sides built as children of the new node, and a
	 * range condition gets its single operand with the join passed down. A SubqueryCondition never
	 * takes the logical branch, and UnsupportedCondition or any other kind throws.
	 */
	private Resolution buildCondition(Condition expression, Expression parentNode, JoinNode field, boolean isGroupExpr, boolean aggregatedContext) throws Exception {
		if (expression instanceof ComparisonCondition) {
			ComparisonResolution comparison = new ComparisonResolution((ComparisonCondition) expression, parentNode, field, isGroupExpr);
			Resolution leftExpr = buildExpression(((ComparisonCondition) expression).getLeft(), null, aggregatedContext, comparison, null, isGroupExpr);
			comparison.setLeft(leftExpr);

			Resolution rightExpr = buildExpression(((ComparisonCondition) expression).getRight(), null, aggregatedContext, comparison, null, isGroupExpr);
			comparison.setRight(rightExpr);
			return comparison;
		} else if (expression instanceof LogicalCondition && !(expression instanceof SubqueryCondition)) {
			LogicalResolution condition = new LogicalResolution((LogicalCondition) expression, parentNode, field, isGroupExpr);
			Operand left = ((LogicalCondition) expression).getLeft();
			Operand right = ((LogicalCondition) expression).getRight();

			// a missing side is treated as a constant true
			left = (left == null && right != null ? new Literal(DataType.BOOLEAN, "true") : left);
			right = (right == null && left != null ? new Literal(DataType.BOOLEAN, "true") : right);

			// If both sides are missing, neither is filled in, and building the null left side
			// throws "Syntax is not supported".
			Resolution leftExpr = buildExpression(left, null, aggregatedContext, condition, null, isGroupExpr);
			Resolution rightExpr = buildExpression(right, null, aggregatedContext, condition, null, isGroupExpr);
			condition.setLeft(leftExpr);
			condition.setRight(rightExpr);
			return condition;
		} else if (expression instanceof RangeCondition) {
			CompositeResolution condition = new CompositeResolution((RangeCondition) expression, parentNode, field, isGroupExpr);

			Resolution operand = buildExpression(((RangeCondition) expression).getOperand(), null, aggregatedContext, condition, field, isGroupExpr);
			condition.addChild(null, operand);

			return condition;
		} else if (expression instanceof UnsupportedCondition) {
		}

		throw new Exception("Expression is not supported by condition clause: " + expression.toString());
	}

	/**
	 * Dispatches on the operand kind. Null input, placeholders, subqueries whose select is not a
	 * SelectStatement, and unknown kinds all end in an exception. Subqueries receive this
	 * resolver's table registry and function table.
	 */
	private Resolution buildExpression(Operand expression, String cAlias, boolean grouped, Expression parent, JoinNode field, boolean aggregatedContext) throws Exception {
		if (expression == null)
			throw new Exception("Syntax is not supported");
		else if (expression instanceof Clause) {
			return buildClause((Clause) expression, grouped, parent, aggregatedContext);
		} else if (expression instanceof Condition) {
			return buildCondition((Condition) expression, parent, field, aggregatedContext, grouped);
		} else if (expression instanceof Literal) {
			return new ValueResolution((Literal) expression, parent);
		} else if (expression instanceof Placeholder) {
		} else if (expression instanceof SubqueryOperand) {
			if (((SubqueryOperand) expression).getSelect() instanceof SelectStatement) {
				return new SubqueryResolution((SubqueryOperand) expression, cAlias, parent, this.tables, getFunctions());
			}
		} else if (expression instanceof InOperand) {
			return buildInExpression((InOperand) expression, cAlias, parent, field, aggregatedContext, grouped);
		}

		throw new Exception("Expression is not supported: " + expression.toString());
	}

	/**
	 * Each listed operand becomes a child of one InResolution named "IN", in list order.
	 */
	private Resolution buildInExpression(InOperand operand, String cAlias, Expression parent, JoinNode join, boolean aggregatedContext, boolean grouped) throws Exception {
		Operand[] list = operand.getOperands();
		Resolution arguments = new InResolution("IN", parent);
		for (Operand op : list) {
			Resolution expr = buildExpression(op, cAlias, grouped, arguments, join, aggregatedContext);
			arguments.addChild(null, expr);
		}
		return arguments;
	}

	/**
	 * Walks the tree depth-first and returns the column nodes it cannot map to a select item. When
	 * a select list is given, a table-bound reference with an all-digit name is read as an
	 * ordinal. If that yields no index, a table-bound, wildcard or aliased reference is matched
	 * against select-item aliases. A match is replaced in its parent by that item's built
	 * expression.
	 */
	private ArrayList<ColumnNode> findUnresolvedColumns(Expression expression, NodeList<Clause> joinColumns, JoinNode field, boolean isGroupExpr, boolean aggregatedContext)
			throws Exception {
		ArrayList<ColumnNode> unknowns = new ArrayList<ColumnNode>();
		if (expression == null)
			return unknowns;

		List<Resolution> children;
		children = expression.getChildren();
		if (children != null) {
			// Children are copied to an array because replaceChild below can change the live child
			// list during the walk.
			Resolution[] childArray = children.toArray(new Resolution[children.size()]);
			for (Resolution e : childArray) {
				unknowns.addAll(findUnresolvedColumns(e, joinColumns, field, isGroupExpr, aggregatedContext));
			}
		}
		if (expression instanceof ColumnNode) {
			ColumnNode columnRef = (ColumnNode) expression;

			int columnResIndex = -1;

			if (columnRef.hasTable() && joinColumns != null) {
				// A name made only of digits is taken as a select-item number, counted from 1,
				// when there is a select list to count in.
				columnResIndex = parseOrdinal(columnRef.getColumnName()) - 1;
			}
			// Ordinal "0" gives -1 and falls back to the alias lookup. "5" against three items
			// gives 4, which skips the lookup, fails the range test and is returned as unknown.
			if (columnResIndex < 0) {
				if (columnRef.hasTable() || columnRef.isWildcard() || columnRef.isAliased()) {
					columnResIndex = indexOfClause(columnRef, joinColumns);
				}
			}

			// With no select list the index stays -1, so joinColumns.size() is never evaluated.
			if (columnResIndex >= 0 && columnResIndex < joinColumns.size()) {
				// the reference points at a select item: replace it with that item's expression
				Clause clause = joinColumns.get(columnResIndex);
				Expression parent = expression.getParent();
				Resolution node = buildExpression(clause, clause.getAlias(), aggregatedContext, parent, field, isGroupExpr);
				if (parent != null) {
					parent.replaceChild(columnRef, node);
				}
				// The substituted expression is scanned with no select list, so its own columns
				// are not replaced by select items again.
				return findUnresolvedColumns(node, null, field, isGroupExpr, aggregatedContext);
			} else {
				unknowns.add(columnRef);
			}
		}

		return unknowns;
	}

	/**
	 * Thin delegates. buildJoinTree, applyGroupBy, resolveHaving, setPaging and linkJoinChain are
	 * protected, so a subclass can override each step.
	 */
	private Column resolveJoins(QueryNode node, Column tableColumn) {
		return buildJoinTree(node, tableColumn);
	}

	private void resolveGroupBy(QueryNode node, ArrayList<Column> joinColumns) throws Exception {
		applyGroupBy(node, joinColumns);
	}

	private void resolveHavingClause(QueryNode node, ArrayList<Column> joinColumns) throws Exception {
		resolveHaving(node, joinColumns);
	}

	private void applyPaging(QueryNode node, ResultBuilder builder) throws Exception {
		setPaging(node, builder);
	}

	/**
	 * linkJoinChain requires exactly one starting table, so an empty list is skipped here.
	 */
	private void expandJoins(ArrayList<Column> joinColumns) throws Exception {
		if (joinColumns.size() > 0) {
			linkJoinChain(joinColumns);
		}
	}

	private void resolveSelect(QueryNode node, ArrayList<Column> joinColumns) throws Exception {
		resolveSelectItems(node.getSelect(), false, joinColumns);
	}

	/**
	 * Returns the index of the first select item whose alias equals the reference's column name,
	 * or -1 when there is no match or no list.
	 */
	private int indexOfClause(ColumnNode columnRef, NodeList<Clause> from) {
		if (from == null)
			return -1;

		int index = -1;
		String tableName = columnRef.getColumnName();
		for (Clause entry : from) {
			index++;
			if (Strings.equals(tableName, entry.getAlias()))
				return index;
		}
		return -1;
	}

	/**
	 * Resolves ORDER BY and then GROUP BY, each under a GroupByOverflow: select-item references
	 * are substituted, the remaining columns resolved, and the bound column nodes collected again.
	 * Unless an ORDER BY column is aggregated, every unqualified ORDER BY column must equal a
	 * GROUP BY column. Matched group columns are recorded on the group overflow, and all ORDER BY
	 * columns are dropped from the column map.
	 */
	private void resolveGroupAndOrder(NodeList<Operand> group, NodeList<OrderItem> order, ArrayList<Column> joinColumns, NodeList<Clause> from, boolean grouped)
			throws Exception {
		if ((group != null && group.size() != 0) || (order != null && order.size() != 0)) {
			ArrayList<ColumnNode> orderUnknowns = null;
			this.aggregated = false;
			// The do-while(false) body runs exactly once.
			do {
				if (order != null && order.size() > 0) {
					GroupByOverflow orderByOverflow = new GroupByOverflow(group, order);
					for (OrderItem op : order) {
						Resolution expr = buildExpression(op.getExpression(), null, grouped, orderByOverflow, null, false);
						orderByOverflow.addChild(null, expr);
					}
					for (ColumnNode node : findUnresolvedColumns(orderByOverflow, from, null, false, grouped)) {
						resolveColumn(node, joinColumns);
					}

					// This pass has no select list, so it returns every column node in the ORDER
					// BY tree, now bound.
					orderUnknowns = findUnresolvedColumns(orderByOverflow, null, null, false, grouped);

					for (ColumnNode node : orderUnknowns) {
						if (isAggregate(node)) {
							this.aggregated = true;
							break;
						}
					}
				}
			} while (false);

			ArrayList<ColumnNode> groupUnknowns = null;
			GroupByOverflow groupByOverflow = null;
			if (group != null && group.size() > 0) {
				// When ORDER BY holds an aggregate, the order list is not handed to the group
				// overflow.
				groupByOverflow = new GroupByOverflow(group, (this.aggregated ? null : order));
				for (Operand op : group) {
					Resolution expr = buildExpression(op, null, grouped, groupByOverflow, null, false);
					groupByOverflow.addChild(null, expr);
				}
				for (ColumnNode node : findUnresolvedColumns(groupByOverflow, from, null, false, grouped)) {
					resolveColumn(node, joinColumns);
				}
				;
				groupUnknowns = findUnresolvedColumns(groupByOverflow, null, null, false, grouped);
			}

			// The check runs only when both lists were resolved and no ORDER BY column is
			// aggregated. For example, with GROUP BY a, an unqualified ORDER BY b that sameAs
			// matches to no group column throws.
			if (this.aggregated || orderUnknowns == null || groupUnknowns == null) {
			} else {
				for (ColumnNode orderColumn : orderUnknowns) {
					if (orderColumn.isQualified())
						continue;

					boolean included = false;
					for (ColumnNode groupColumn : groupUnknowns) {
						included = orderColumn.sameAs(groupColumn);
						if (included)
							break;
					}
					if (!included)
						throw new Exception("Column " + orderColumn.getTableName() + "." + orderColumn.getColumnName()
								+ " is invalid in the ORDER BY clause because it is not contained in the GROUP BY clause");
				}

				// Walks the ORDER BY columns from last to first. Each one's first matching group
				// column is added to the group overflow, and each ORDER BY column is removed from
				// the map whether or not it matched.
				for (int pos2 = orderUnknowns.size() - 1; pos2 >= 0; pos2--) {
					ColumnNode orderColumn = orderUnknowns.get(pos2);
					for (int pos1 = 0; pos1 < groupUnknowns.size(); pos1++) {
						ColumnNode groupColumn = groupUnknowns.get(pos1);
						if (orderColumn.sameAs(groupColumn)) {
							groupByOverflow.addGroupColumn(groupColumn);
							break;
						}
					}
					columns.removeNode(orderColumn);
				}
			}
		}
	}

	/**
	 * Accepts ASCII digits only, so "007" gives 7, while "-1" or "1a" give -1. A digit string
	 * beyond int range makes Integer.parseInt throw NumberFormatException.
	 */
	private int parseOrdinal(String orderColumn) throws Exception {
		if (orderColumn == null || !orderColumn.matches("[0-9]+"))
			return -1;

		return Integer.parseInt(orderColumn);
	}

	private boolean isAggregate(ColumnNode groupColumn) {
		return groupColumn.isAggregated();
	}

	/**
	 * A null condition is skipped. Select-item references are substituted only when from is given;
	 * HAVING passes it, while WHERE and join conditions do not.
	 */
	private void resolveNodes(Condition condition, ArrayList<Column> joinColumns, JoinNode field, boolean isGroupExpr, boolean aggregatedContext, NodeList<Clause> from)
			throws Exception {
		if (condition == null)
			return;

		Resolution node = buildExpression(condition, null, aggregatedContext, null, field, isGroupExpr);
		for (ColumnNode unknown : findUnresolvedColumns(node, from, field, isGroupExpr, aggregatedContext)) {
			resolveColumn(unknown, joinColumns);
		}

	}

	/**
	 * Checks each table's group. Stars that are hidden, wildcard, or aggregated under an
	 * aggregated unqualified root are rejected. Once a group holds an aggregated node or any
	 * wildcard node, every plain column (not aggregated, visible or aliased, unqualified) must
	 * equal a wildcard node by sameAs. For example, an aggregated node plus a plain y with no
	 * wildcards fails on y.
	 */
	private void validateGroups(TreeMap<String, Group> groups) throws Exception {
		for (Group group : groups.values()) {
			boolean overwrittenStar = false;

			ArrayList<ColumnNode> wildcards = new ArrayList<ColumnNode>();
			ArrayList<ColumnNode> columns = new ArrayList<ColumnNode>();

			for (ColumnNode node : group.asList()) {
				// Becomes true at the first aggregated node and stays true for the rest of the
				// group.
				overwrittenStar = (overwrittenStar == false && !node.isAggregated() ? false : true);

				if (Strings.equals(node.getName(), "*")) {
					if (node.isHidden() || node.isWildcard())
						throwStarMisplaced(node);

					if (node.isAggregated()) {
						Expression parentNode = node;
						while (parentNode.getParent() != null) {
							parentNode = parentNode.getParent();
						}
						if (parentNode.isAggregated() && !((StarColumn) parentNode).isQualified()) {
							throwStarMisplaced(node);
						}
					}
				}

				if (node.isWildcard()) {
					wildcards.add(node);
				} else if (!node.isAggregated() && (!node.isHidden() || node.isAliased()) && !node.isQualified()) {
					columns.add(node);
				}
			}

			if (!(overwrittenStar || wildcards.size() > 0))
				continue;

			for (ColumnNode column : columns) {
				boolean included = false;
				for (ColumnNode ar : wildcards) {
					if (!column.sameAs(ar))
						continue;

					included = true;
					break;
				}
				if (!included)
					throwNotGrouped(column.getName(), null, "select", null);
			}
		}
	}

	/**
	 * buildGroups caches its first result, so both calls in resolveNode get the same map.
	 */
	private TreeMap<String, Group> getTableGroups() throws Exception {
		return this.columns.buildGroups();
	}

	/**
	 * Joins are linked first because resolveColumn binds against the full table list. WHERE gets
	 * no select list, so unlike HAVING it cannot use select-item aliases or ordinals.
	 */
	@Override
	protected ArrayList<Column> resolveJoinTree(ResultBuilder builder, QueryNode node, boolean aggregatedContext) throws Exception {
		ArrayList<Column> joinTree = super.resolveJoinTree(builder, node, aggregatedContext);

		expandJoins(joinTree);
		resolveSelect(node, joinTree);

		resolveNodes(node.getWhere(), joinTree, null, false, aggregatedContext, null);

		resolveGroupBy(node, joinTree);
		resolveHavingClause(node, joinTree);
		applyPaging(node, builder);
		return joinTree;
	}

	/**
	 * Also empties the column map, so earlier registrations do not carry over.
	 */
	@Override
	protected void clearNodes(List<Entry<Query>> childList) {
		super.clearNodes(childList);
		this.columns.clear();
	}

	/**
	 * When a parent exists, its column map is expanded from this one, so the parent must be a
	 * SelectResolver or the cast fails. Groups are then validated and passed on with the
	 * aggregated flag.
	 */
	@Override
	protected void resolveNode(int resultIndex, ResultBuilder builder) throws Exception {
		expandColumns((this.parent() == null ? null : ((SelectResolver) this.parent()).columns), columns, resultIndex);
		validateGroups(getTableGroups());
		builder.setResults(getTableGroups(), this.aggregated);
	}

	/**
	 * Takes the base tree and lets buildJoinTree turn a plain table list into a join chain.
	 */
	@Override
	protected Column resolveJoinTree(QueryNode node) {
		return resolveJoins(node, super.resolveJoinTree(node));
	}

	/**
	 * Select items are scanned with no select list, so one item cannot refer to another's alias;
	 * every column is bound and registered.
	 */
	protected void resolveSelectItems(NodeList<Clause> select, boolean isGroupExpr, ArrayList<Column> joinColumns) throws Exception {
		for (Clause clause : select) {
			Resolution node = buildExpression(clause, clause.getAlias(), isGroupExpr, null, null, false);
			for (ColumnNode unknown : findUnresolvedColumns(node, null, null, false, isGroupExpr)) {
				resolveColumn(unknown, joinColumns);
			}
		}
	}

	protected void applyGroupBy(QueryNode node, ArrayList<Column> joinColumns) throws Exception {
		SelectStatement select = (SelectStatement) node;
		resolveGroupAndOrder(select.getGroupBy(), select.getOrderBy(), joinColumns, node.getSelect(), false);
	}

	/**
	 * HAVING passes the select list, so aliases and ordinals there resolve to select items.
	 */
	protected void resolveHaving(QueryNode node, ArrayList<Column> joinColumns) throws Exception {
		resolveNodes(((SelectStatement) node).getHaving(), joinColumns, null, true, false, node.getSelect());
	}

	protected void setPaging(QueryNode node, ResultBuilder builder) throws Exception {
		SelectStatement select = (SelectStatement) node;
		builder.setOffset(select.getOffset());
		builder.setLimit(select.getLimit());
	}

	/**
	 * Starting from one table, each joined table is appended before its ON condition is resolved.
	 * So A JOIN B JOIN C resolves the first condition against [A, B] and the second against [A, B,
	 * C].
	 */
	protected void linkJoinChain(ArrayList<Column> joinColumns) throws Exception {
		Check.require(joinColumns.size() == 1);

		Column mainTable = joinColumns.get(0);
		JoinNode join = mainTable.getJoin();

		while (join != null) {
			Column table = join.getNext();
			joinColumns.add(table);

			resolveNodes(join.getCondition(), joinColumns, join, false, false, null);

			join = table.getJoin();
		}
	}

	/**
	 * With FROM a, b, c, the loop builds the b-to-c link first, carrying the WHERE condition, then
	 * the a-to-b link with no condition. It returns the copy of a at the head in place of the
	 * passed table. A single table, or one that already has a join, is returned unchanged.
	 */
	protected Column buildJoinTree(QueryNode node, Column table) {
		NodeList<Column> fromTables = ((SelectStatement) node).getTables();
		if (table.getJoin() == null && fromTables.size() > 1) {
			// turns a comma separated table list into a chain of inner joins
			Column joined = fromTables.get(fromTables.size() - 1);
			Condition condition = node.getWhere();
			for (int i = fromTables.size() - 2; i >= 0; i--) {
				JoinNode join = new JoinNode(JoinType.INNER, joined, condition);
				Column current = fromTables.get(i);
				// Each link is a new Column that copies the listed table's catalog, schema, alias,
				// name and options, with the join attached.
				joined = new Column(current.getCatalog(), current.getSchema(), current.getAlias(), current.getName(), join, null, current.getOptions(), null);
				condition = null;
			}
			table = joined;
		}
		return table;
	}

	/**
	 * Holds one table's column nodes. The position stays -1 until set, and asList returns the
	 * group itself, so edits through that list change the group.
	 */
	public class ColumnGroup extends ArrayList<ColumnNode> implements Group {
		private int position = -1;

		@Override
		public int getPosition() {
			return this.position;
		}

		@Override
		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public List<ColumnNode> asList() {
			return this;
		}

		@Override
		public void addNode(ColumnNode column) {
			this.add(column);
		}
	}

	/**
	 * Keys buckets by "table.column" under a CaseInsensitiveComparator. groupCache keeps the first
	 * buildGroups result, and orderCounter numbers nodes that have no position.
	 */
	public class NodeMap extends TreeMap<String, NodeMap.NodeBucket> {
		private TreeMap<String, Group> groupCache = null;
		private int orderCounter = -1;

		public NodeMap() {
			super(new CaseInsensitiveComparator());
		}

		// nodes without an explicit position are placed after every positioned one
		private int resolveOrder(int orderIndex, Resolution related) {
			// Hidden, wildcard or table-bound nodes get Integer.MAX_VALUE whatever index is
			// passed. The counter starts at -1, so the first unpositioned node gets 9999 and the
			// next 19999.
			if (related != null && (related.isHidden() || related.isWildcard() || related.hasTable())) {
				return Integer.MAX_VALUE;
			}

			if (orderIndex >= 0)
				return orderIndex;

			this.orderCounter += 10000;
			return this.orderCounter;
		}

		/**
		 * A null table name concatenates as "null", giving keys such as "null.id".
		 */
		private String qualifiedName(String columnName, String tableName) {
			return tableName + '.' + columnName;
		}

		/**
		 * Creates the bucket on first use; the bucket stores a copy of the node rather than the
		 * node passed in.
		 */
		public void addNode(int index, int orderIndex, ColumnNode node) throws Exception {
			NodeBucket bucket;

			String qualifiedName = qualifiedName(node.getColumnName(), node.getTableName());
			if (this.containsKey(qualifiedName)) {
				bucket = this.get(qualifiedName);
			} else {
				bucket = new NodeBucket();
				this.put(qualifiedName, bucket);
			}
			bucket.addNode(index, resolveOrder(orderIndex, node), node);
		}

		/**
		 * Uses the bucket the node was copied into, so a node that was never registered fails the
		 * check. The key is dropped once its bucket is empty.
		 */
		public void removeNode(ColumnNode node) {
			NodeBucket bucket = node.getBucket();
			String qualifiedName = qualifiedName(node.getColumnName(), node.getTableName());
			Check.require(bucket != null, "Associated node is not assigned");
			bucket.getNodes().remove(node);
			if (bucket.getNodes().size() == 0)
				this.remove(qualifiedName);
		}

		/**
		 * Groups nodes by their column's table name, in key order and then bucket order. The
		 * result is cached, so nodes added later do not appear in it.
		 */
		public TreeMap<String, Group> buildGroups() throws Exception {
			if (this.groupCache != null)
				return this.groupCache;

			TreeMap<String, Group> result = new TreeMap<String, Group>(new CaseInsensitiveComparator());

			for (NodeBucket bucket : this.values()) {
				for (ColumnNode node : bucket.getNodes()) {
					String groupName = node.getColumn().getTableName();

					Group group;
					if (result.containsKey(groupName)) {
						group = result.get(groupName);
					} else {
						group = new ColumnGroup();
						result.put(groupName, group);
					}
					group.addNode(node);
				}
			}
			this.groupCache = result;
			return result;
		}

		/**
		 * Returns a new list in key order, so changing the list leaves the map intact.
		 */
		public List<ColumnNode> flatten() {
			List<ColumnNode> flat = new ArrayList<ColumnNode>();
			for (NodeBucket bucket : this.values()) {
				for (ColumnNode node : bucket.getNodes()) {
					flat.add(node);
				}
			}
			return flat;
		}

		public class NodeBucket {
			private ArrayList<ColumnNode> nodes = new ArrayList<ColumnNode>();

			/**
			 * Registers a copy tagged with the table index and this bucket, and swaps it into the
			 * parent. Later tree walks and removeNode then see the registered copy.
			 */
			public void addNode(int index, int orderIndex, ColumnNode node) throws Exception {
				Check.require(node != null);

				Expression parent = node.getParent();
				ColumnNode related = node.copy(index, this);
				related.setPosition(orderIndex);

				if (parent != null)
					parent.replaceChild(node, related);

				this.nodes.add(related);
			}

			/**
			 * Counts visible nodes only: one visible and two hidden nodes give false, while two
			 * visible nodes give true.
			 */
			public boolean hasMultipleNodes() {
				int counter = 0;
				for (ColumnNode ar : this.nodes) {
					if (ar.isHidden())
						continue;
					counter++;
				}
				return (counter > 1);
			}

			public ArrayList<ColumnNode> getNodes() {
				return this.nodes;
			}
		}

	}
}

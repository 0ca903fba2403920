/*
 * Rebuilds a statement's condition tree and select list so that literals compared with, or
 * attached to, columns become fresh Literal and ColumnReference nodes. The result is wrapped in a
 * RewriteResult, or the method returns null when nothing changed. Each rewrite call stores its
 * statement in the clause field, and rewriteColumn reads that field for the table name. Because of
 * this shared state, concurrent calls on one instance would overwrite each other's statement.
 * rewriteOperand recurses through theta and nested expressions and rebuilds comparisons. Unchanged
 * subtrees are reused as they are, and the builder copies the original statement before replacing
 * only the pieces that changed. convertValue reformats values by JDBC column type using the table
 * dictionary held by the QueryContext.
 */
package PelvoRia;

import java.sql.Types;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;

class ExpressionRewriter
{

    /**
     * Read only in convertValue, to decide whether timestamps are converted; it may be null, which
     * disables that conversion.
     */
    private SqlSession session;
    private QueryContext context;
    /**
     * Overwritten by each rewrite call and read by rewriteColumn for the table name.
     */
    private SqlStatement clause;

    public ExpressionRewriter(SqlSession session, QueryContext context)
    {
        this.session = session;
        this.context = context;
    }

    public RewriteResult rewrite(ConditionalStatement clause, List<PerformanceTip> performanceTips)
            throws Exception
    {
        this.clause = clause;
        if (this.clause != null)
        {
            // Only the condition is considered here; the select list is left alone. The cast
            // relies on rewriteOperand returning a Condition for a condition root.
            Condition rewritedExpr = (Condition) rewriteOperand(this.clause.getCondition(), performanceTips);
            if (rewritedExpr != null)
            {
                StatementBuilder clauseBuilder = QueryContext.newStatementBuilder();
                clauseBuilder.from(this.clause);
                clauseBuilder.setCondition(rewritedExpr);
                return RewriteResult.of(clauseBuilder.build());
            }
        }
        return null;
    }

    public RewriteResult rewrite(SqlStatement clause, List<PerformanceTip> performanceTips)
            throws Exception
    {
        this.clause = clause;
        if (this.clause != null)
        {
            // Statements with a base reference are never rewritten, so both their condition and
            // their select list stay as they are.
            boolean isRefBaseSelect = (this.clause instanceof SelectStatement) && ((SelectStatement) this.clause).getBaseReference() != null;
            boolean isRefBaseInsert = (this.clause instanceof InsertStatement) && ((InsertStatement) this.clause).getBaseReference() != null;
            boolean isRefBaseUpdate = (this.clause instanceof UpdateStatement) && ((UpdateStatement) this.clause).getBaseReference() != null;

            if (isRefBaseSelect || isRefBaseInsert || isRefBaseUpdate)
            {
                return null;
            }
            // Select items are rewritten before the condition. A change in either one is enough to
            // build a new statement, and only the changed parts override the copy made by from().
            ItemList<SelectItem> rewritedExps = collectOperands(this.clause);
            Condition rewritedExpr = (Condition) rewriteOperand(this.clause.getCondition(), performanceTips);
            if (rewritedExpr != null || rewritedExps != null)
            {
                StatementBuilder clauseBuilder = QueryContext.newStatementBuilder();
                clauseBuilder.from(this.clause);
                if (rewritedExps != null)
                {
                    clauseBuilder.setSelectItems(rewritedExps);
                }
                if (rewritedExpr != null)
                {
                    clauseBuilder.setCondition(rewritedExpr);
                }
                return RewriteResult.of(clauseBuilder.build());
            }
        }
        return null;
    }

    /**
     * Rewrites the expressions in the clause's expressionList.
     *
     * @return the collections of expressions, returns null if no expressions
     *         rewrited.
     */
    private ItemList<SelectItem> collectOperands(SqlStatement clause)
            throws Exception
    {
        // The list keeps every item in its original order, replacing only those that changed, so
        // it can stand in for the whole select list.
        ItemList<SelectItem> rewritedExps = new ItemList<SelectItem>();
        boolean isExpChanged = false;
        if (clause.getSelectItems() != null)
        {
            for (SelectItem exp : clause.getSelectItems())
            {
                ColumnReference newExp = null;
                if (exp instanceof ColumnReference)
                {
                    // A null operand makes rewriteColumn fall back to the column's own attached
                    // value.
                    newExp = rewriteColumn((ColumnReference) exp, null);
                }
                if (newExp != null)
                {
                    rewritedExps.add (newExp);
                    isExpChanged = true;
                }
                else
                {
                    rewritedExps.add (exp);
                }
            }
        }
        // Returning null when nothing changed lets the caller avoid building a new statement.
        return isExpChanged ? rewritedExps : null;
    }

    /**
     * Rewrites <code>operand</code> by casting or converting the string literal
     * with real database column type.
     *
     * @param operand an operand in expression
     * @param performanceTips
     * @return the rewrited expression, returns null if did not rewriten.
     * @throws Exception
     */
    private Operand rewriteOperand(Operand operand, List<PerformanceTip> performanceTips)
            throws Exception
    {
        // A null return means "unchanged", and a non-null return is a new node. For theta
        // expressions both sides are recursed, and if either side changed, the node is rebuilt
        // with the unchanged side reused.
        if (operand instanceof ThetaExpression)
        {
            // the theta clause
            ThetaExpression thetaExp = (ThetaExpression) operand;
            Operand leftOperand = rewriteOperand(thetaExp.getLeft(), performanceTips);
            Operand rightOperand = rewriteOperand(thetaExp.getRight(), performanceTips);
            if (leftOperand != null || rightOperand != null)
            {
                if (leftOperand == null)
                {
                    leftOperand = thetaExp.getLeft();
                }
                if (rightOperand == null)
                {
                    rightOperand = thetaExp.getRight();
                }

                return new ThetaExpression(leftOperand, thetaExp.getOperator(),
                        rightOperand);
            }
        }
        else if (operand instanceof NestedExpression)
        {    // clause [ NOT ] expression
            Operand nestedOper = ((NestedExpression) operand).getInner();
            Operand rewritedOper = rewriteOperand(nestedOper, performanceTips);
            if (rewritedOper != null)
            {
                return new NestedExpression(rewritedOper);
            }

        }

        else if (operand instanceof ComparisonExpression)
        {
            boolean isRewrited = false;
            //rewrite the comparison expression.
            Operand leftOperand = ((ComparisonExpression) operand).getLeft();
            LogicOperator logicExp = ((ComparisonExpression) operand).getLogic();
            String modifierType = ((ComparisonExpression) operand).getModifier();
            Operand rightOperand = ((ComparisonExpression) operand).getRight();
            // A sub-select on the left stops the whole comparison from being rewritten, including
            // its right side.
            if (leftOperand instanceof SubSelect)
            {
                return null; // sub-select operands are left as they are
            }
            // A literal on the left is always rebuilt, with a type chosen from its value: null
            // gives NULL, a number gives NUMBER, a Boolean gives BOOLEAN, and anything else gives
            // STRING. Each case takes its text from asString(null).
            if (Operands.isLiteral(leftOperand))
            {
                Literal litExp = (Literal) leftOperand;

                if (litExp != null)
                {
                    LiteralInfo info = litExp.getLiteralInfo();
                    Object value = info.getValue();
                    if (value == null)
                    // the null value.
                    {
                        leftOperand = new Literal(LiteralType.NULL, null);
                    } else if (NumberUtil.isNumber(value)) {
                        leftOperand = new Literal(LiteralType.NUMBER,
                            info.asString((String)null));
                    } else if (value instanceof Boolean) {
                        leftOperand = new Literal(LiteralType.BOOLEAN,
                              info.asString((String)null));
                    } else {
                        leftOperand = new Literal(LiteralType.STRING,
                            info.asString((String)null));
			    }// TODO STRING mapping for unknown type?
                    isRewrited = true;
                }

            }
            // A column on the left is rewritten against the right operand, and only a non-NULL
            // literal on the right produces a new column. When rewriteColumn returns null, the
            // comparison counts as unchanged unless a literal rewrite already happened.
            if (leftOperand instanceof ColumnReference)
            {
                //the column type
                leftOperand = rewriteColumn((ColumnReference) leftOperand, rightOperand);
                if (leftOperand != null)
                {
                    isRewrited = true;
                }
            }
            // The operator, the modifier and the right operand are carried over unchanged.
            return isRewrited ? new ComparisonExpression(
                leftOperand, logicExp, modifierType, rightOperand) : null;
        }
        return null;
    }

    /**
     * Rewrites the literal operand which has different type previous with
     * <code>column</code>
     *
     * @param column  an operand which is column name.
     * @param operand The value expression.
     * @return the cast expression with data type specified.
     * @throws Exception
     */
    private ColumnReference rewriteColumn(ColumnReference column,
                                                         Operand operand)
            throws Exception
    {

        // The table name is lowercased here and again in getDictionary, because dictionary keys
        // are looked up in lowercase.
        String table = clause.getTableName().toLowerCase();
        String columnName = column.getColumnName();
        // With no operand passed, as from collectOperands, the column's own value is used.
        operand = operand == null ? column.getValue() : operand;
        if (operand instanceof Literal)
        {
            LiteralInfo info = operand == null ? null
                    : operand.getLiteralInfo();
            // A missing literal or a NULL literal leaves the column as it is.
            if (info == null || info.getType() == LiteralType.NULL)
            {
                return null;
            }
            String value = info.asString((String)null);
            // isNumericType returns false for every type, so the original Literal is kept here.
            // The column is still rebuilt around it, which is enough for callers to count the
            // expression as rewritten.
            if (isNumericType(info.getType()))
            {
                TableDictionary dict = getDictionary(table);
                operand = new Literal(info.getType(), convertValue(
                        dict, columnName, value));
            }

            // The alias is kept when present, so rebuilt select items keep their output names.
            if (column.hasAlias())
            {
                return new ColumnReference(column.getQualifier(), column.getColumnName(),
                        column.getAlias(), operand);
            }
            return new ColumnReference(column.getQualifier(), column.getColumnName(), operand);
        }
        return null;
    }

    /**
     * Returns whether a literal of the given type is converted to the column
     * type; currently this is never the case.
     *
     * @param type
     * @return
     */
    private boolean isNumericType(LiteralType type)
    {
        boolean isNumericEx = false;
        if ((type == LiteralType.NUMBER))
        {
            // numeric literals are left unconverted
        }
        return isNumericEx;
    }

    /**
     * Converts the literal value <code>value</code> in String to original
     * database column type.
     *
     * @param dictEx
     * @param columnName
     * @param value
     * @return
     */
    private String convertValue(TableDictionary dictEx,
                                             String columnName,
                                             String value)
    {
        // An empty value, or a missing or empty dictionary, skips every conversion and returns the
        // input unchanged.
        if (value == null || value.length() <= 0 || dictEx == null
                || dictEx.size() <= 0)
        {
            return value;
        }
        String convertedValue = value;
        // Unknown columns and failed type lookups keep VARCHAR, which matches none of the branches
        // below, so the value passes through unchanged.
        int type = Types.VARCHAR; /* default to string */
        if (dictEx.hasColumn(columnName))
        {
            try
            {
                type = dictEx.getColumnType(columnName);
            }
            catch (Exception e){}
        }
        // DOUBLE values are parsed and reformatted by ValueFormatter; text that fails to parse is
        // kept as it is, because the exception is swallowed.
        if (type == Types.DOUBLE)
        {
            // double
            try
            {
                Double doubleExp = Double.parseDouble(convertedValue);
                convertedValue = ValueFormatter.format(doubleExp);
            }
            catch (Exception e) {}
        }
        else if (type == Types.DECIMAL)
        {
            // big decimal
            try
            {
            	// DecimalFormat.parse follows the default locale and stops at the first character
            	// it cannot use, so in a comma-grouping locale "1,234.5x" parses to the BigDecimal
            	// 1234.5. The trailing text is dropped, and only a value with no parsable start
            	// throws and is kept unchanged.
            	DecimalFormat df = new DecimalFormat();
            	df.setMaximumFractionDigits(Integer.MAX_VALUE);
            	df.setParseBigDecimal(true);
            	Number decimalExp = df.parse(convertedValue);
                convertedValue = ValueFormatter.format(decimalExp);
            }
            catch (Exception e){}
        }
        else if (type == Types.TIMESTAMP)
        {
            // timestamp
            if (session != null && session.convertsTimestamps())
            {
                try
                {
                    TimestampValue dateExp = TimestampValue.parse(value,
                            true);
                    convertedValue = dateExp.toString();
                }
                catch (LookupException e)
                { //currently, do nothing
                }
            }
        }
        return convertedValue;
    }

    /**
     * Looks up the dictionary of the given table.
     *
     * @param tableName
     * @return the dictionary, or null if the table is unknown
     * @throws Exception
     */
    private TableDictionary getDictionary(String tableName)
            throws Exception
    {
        // Unknown tables return null, which convertValue treats as "no conversion".
        Hashtable dictionaries = context.getDictionaries();
        tableName = tableName.toLowerCase();
        if (dictionaries != null && dictionaries.containsKey(tableName))
        {
            return (TableDictionary) dictionaries.get(tableName);
        }
        return null;
    }
}

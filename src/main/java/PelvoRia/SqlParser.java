/*
 * Turns the tokens of one statement into a syntax tree by recursive descent: parse looks at the
 * first keyword and calls the method for that statement, which reads its clauses in a fixed order
 * into the statement's fields. Conditions descend through condition, and, not and predicate, so OR
 * binds loosest and NOT tightest; values come from operand. All methods share the tokenizer's
 * position and the markers count, and after the statement only an optional ';' and the end of
 * input may follow.
 */
package PelvoRia;

import java.util.ArrayList;

/**
 * Builds the syntax tree of one SQL statement: SELECT, INSERT, UPDATE, DELETE, EXEC/EXECUTE, or
 * (any other first keyword) an AccountStatement.
 */
public class SqlParser {
  /**
   * Padded with | so alias matches whole words only, e.g. |ON| is found, but an alias ONE is not,
   * since |ONE| is absent.
   */
  private static final String RESERVED = "|SELECT|FROM|WHERE|GROUP|HAVING|ORDER|LIMIT|OFFSET|LEFT|INNER|JOIN|ON|SET|VALUES|";
  private final SqlTokenizer q;
  private final StatementContext cx;
  /**
   * Counts '?' markers in text order across the statement and its subqueries, which share this
   * parser; the first marker gets 1.
   */
  private int markers;

  private SqlParser(SqlTokenizer q, StatementContext cx) {
    this.q = q;
    this.cx = cx;
  }

  /**
   * Parses the statement. The '?' markers are numbered in order; those the context has values for
   * become literals of the values, the others Placeholders.
   */
  public static SqlStatement parse(String sql, StatementContext cx) throws Exception {
    SqlParser p = new SqlParser(new SqlTokenizer(sql), cx);
    SqlToken t = p.q.next();
    SqlStatement s;
    if (t.equals("SELECT")) s = p.select();
    else if (t.equals("INSERT")) s = p.insert();
    else if (t.equals("UPDATE")) s = p.update();
    else if (t.equals("DELETE")) s = p.delete();
    else if (t.equals("EXEC") || t.equals("EXECUTE")) s = p.exec();
    else return new AccountStatement(p.q, cx);
    p.accept(";");
    // Any token left is an error, e.g. the z of SELECT a FROM t x z, where x is taken as the
    // alias.
    if (!p.q.isAtEnd()) throw p.error();
    return s;
  }

  private SelectStatement select() throws Exception {
    SelectStatement s = new SelectStatement(cx);
    s.items = new ItemList<SelectItem>();
    boolean distinct = accept("DISTINCT");
    NodeList<Operand> list = new NodeList<Operand>();
    do {
      Operand o = operand();
      String alias = alias();
      // An operand that is not already a Clause is wrapped in one named by its text.
      Clause c = o instanceof Clause ? (Clause) o : new Clause(o.toString(), o, null);
      if (alias != null) c.alias = alias;
      list.add(c);
      s.items.add(c);
    } while (accept(","));
    // DISTINCT replaces the items by one DISTINCT function over all of them, e.g. SELECT DISTINCT
    // a, b has the single item DISTINCT(a, b).
    if (distinct) {
      s.items.clear();
      s.items.add(new FunctionClause("DISTINCT", list, null));
    }
    if (accept("FROM")) {
      do {
        Column last = table();
        s.tables.add(last);
        // Each join hangs off the table before it and last moves to the joined table, so FROM a
        // JOIN b ON x LEFT JOIN c ON y links a to b and b to c; a comma starts a new chain in
        // tables.
        for (JoinType type; (type = joinType()) != null; last = last.join.getNext()) {
          TableReference next = table();
          q.expect("ON");
          JoinClause join = new JoinClause(type, next, condition());
          last.join = join;
          s.joins.add(join);
        }
      } while (accept(","));
      s.table = (TableReference) s.tables.get(0);
    }
    if (accept("WHERE")) s.condition = condition();
    if (accept("GROUP")) {
      q.expect("BY");
      do s.groupBy.add(operand()); while (accept(","));
    }
    if (accept("HAVING")) s.having = condition();
    if (accept("ORDER")) {
      q.expect("BY");
      do {
        // A number such as 2 in ORDER BY 2 becomes a column reference named 2.
        Operand o = q.peek().kind == SqlToken.Kind.NUMBER ? new ColumnReference(null, q.next().text, null) : operand();
        boolean desc = accept("DESC");
        if (!desc) accept("ASC");
        s.orderBy.add(new OrderItem(o, desc ? OrderItem.Direction.Desc : OrderItem.Direction.Asc));
      } while (accept(","));
    }
    // LIMIT must come before OFFSET, and OFFSET may appear without LIMIT.
    if (accept("LIMIT")) s.limit = count();
    if (accept("OFFSET")) s.offset = count();
    return s;
  }

  private InsertStatement insert() throws Exception {
    q.expect("INTO");
    InsertStatement s = new InsertStatement(cx);
    s.table = table();
    s.items = new ItemList<SelectItem>();
    ArrayList<String> columns = new ArrayList<String>();
    if (accept("(")) {
      do columns.add(name()); while (accept(","));
      q.expect(")");
    }
    if (accept("SELECT")) {
      s.base = select();
      // INSERT ... SELECT keeps the listed columns as references with no values.
      for (String c : columns) s.items.add(new ColumnReference(null, c, null));
      return s;
    }
    q.expect("VALUES");
    q.expect("(");
    // One value is read per listed column, in order, so the values must match the columns in
    // count; with no column list only VALUES () parses.
    for (int i = 0; i < columns.size(); i++) {
      if (i > 0) q.expect(",");
      s.items.add(new ColumnReference(null, columns.get(i), operand()));
    }
    q.expect(")");
    return s;
  }

  private UpdateStatement update() throws Exception {
    UpdateStatement s = new UpdateStatement(cx);
    s.table = table();
    q.expect("SET");
    s.items = new ItemList<SelectItem>();
    do {
      String c = name();
      q.expect("=");
      s.items.add(new ColumnReference(null, c, operand()));
    } while (accept(","));
    if (accept("WHERE")) s.condition = condition();
    return s;
  }

  private ConditionalStatement delete() throws Exception {
    accept("FROM");
    ConditionalStatement s = new ConditionalStatement(cx);
    s.table = table();
    if (accept("WHERE")) s.condition = condition();
    return s;
  }

  private ExecStatement exec() throws Exception {
    ExecStatement s = new ExecStatement(cx, name());
    // Inputs are read only when a word or name follows, e.g. EXEC proc a = 1, b = ?.
    if (q.peek().kind == SqlToken.Kind.WORD || q.peek().kind == SqlToken.Kind.NAME) {
      do {
        String input = name();
        q.expect("=");
        s.inputs.put(input, operand());
      } while (accept(","));
    }
    return s;
  }

  private Condition condition() throws Exception {
    Condition c = and();
    while (accept("OR")) c = new ThetaExpression(c, LogicalOperator.Or, and());
    return c;
  }

  private Condition and() throws Exception {
    Condition c = not();
    while (accept("AND")) c = new ThetaExpression(c, LogicalOperator.And, not());
    return c;
  }

  private Condition not() throws Exception {
    // NOT binds to what not reads next, so NOT a = 1 AND b = 2 negates only a = 1.
    if (accept("NOT")) return new ThetaExpression(null, LogicalOperator.Not, not());
    if (accept("EXISTS")) {
      q.expect("(");
      q.expect("SELECT");
      Condition c = new SubqueryCondition(new SubSelect(select()));
      q.expect(")");
      return c;
    }
    // A '(' opens either a nested condition or, when SELECT follows, a subquery that then acts as
    // the left side of a comparison.
    if (q.peek().equals("(")) {
      q.next();
      if (!accept("SELECT")) {
        Condition c = condition();
        q.expect(")");
        return c;
      }
      SubSelect s = new SubSelect(select());
      q.expect(")");
      return predicate(s);
    }
    return predicate(operand());
  }

  /** The comparison that starts with the operand; a lone operand stands as a NestedExpression. */
  private Condition predicate(Operand left) throws Exception {
    boolean not = accept("NOT");
    SqlToken t = q.peek();
    ComparisonOperator op = t.kind == SqlToken.Kind.WORD || t.kind == SqlToken.Kind.SYMBOL ? ComparisonOperator.of(t.text) : null;
    // A NOT after the left operand is allowed only before LIKE or IN, e.g. a NOT IN (1, 2) becomes
    // NOT(a IN (1, 2)), while a NOT = 1 throws.
    if (op == null || not && op != ComparisonOperator.LIKE && op != ComparisonOperator.IN) {
      if (not) throw error();
      return new NestedExpression(left);
    }
    q.next();
    String modifier = null;
    Operand right;
    if (op == ComparisonOperator.IS) {
      // Here NOT can only come after IS, as in IS NOT NULL, since an earlier NOT before IS already
      // threw at the check above.
      not = accept("NOT");
      q.expect("NULL");
      right = new Literal(LiteralType.NULL, null);
    } else if (op == ComparisonOperator.IN) {
      q.expect("(");
      if (accept("SELECT")) {
        right = new SubSelect(select());
      } else {
        NodeList<Operand> list = new NodeList<Operand>();
        do list.add(operand()); while (accept(","));
        right = new InOperand(list.toArray(new Operand[0]));
      }
      q.expect(")");
    } else {
      // The modifier is the keyword just accepted, upper-cased, e.g. = any (SELECT ...) gives ANY.
      if (accept("ANY") || accept("ALL") || accept("SOME")) modifier = q.current().text.toUpperCase();
      right = operand();
    }
    Condition c = new ComparisonExpression(left, op, modifier, right);
    return not ? new ThetaExpression(null, LogicalOperator.Not, c) : c;
  }

  private Operand operand() throws Exception {
    SqlToken t = q.next();
    switch (t.kind) {
      case NUMBER:
        return new Literal(LiteralType.NUMBER, t.text);
      case STRING:
        return new Literal(LiteralType.STRING, t.text);
      case PARAM:
        return cx.parameter(++markers);
      case NAME:
        return column(t.text);
      case WORD:
        if (t.equals("NULL")) return new Literal(LiteralType.NULL, null);
        if (t.equals("TRUE") || t.equals("FALSE")) return new Literal(LiteralType.BOOLEAN, t.text.toLowerCase());
        return q.peek().equals("(") ? function(t.text) : column(t.text);
      default:
        if (t.equals("*")) return new ColumnReference(null, "*", null);
        // A '-' only makes a negative number literal, e.g. -5; before anything else it is an
        // error.
        if (t.equals("-") && q.peek().kind == SqlToken.Kind.NUMBER) return new Literal(LiteralType.NUMBER, "-" + q.next().text);
        if (!t.equals("(")) throw error();
        Operand o = accept("SELECT") ? new SubSelect(select()) : operand();
        q.expect(")");
        return o;
    }
  }

  private ColumnReference column(String name) throws Exception {
    String qualifier = null;
    // Only the last qualifier is kept, e.g. s.t.c gives qualifier t and column c, and t.* gives
    // qualifier t and column *.
    while (accept(".")) {
      qualifier = name;
      name = accept("*") ? "*" : name();
    }
    return new ColumnReference(qualifier == null ? null : new TableReference(null, null, qualifier, null), name, null);
  }

  private FunctionClause function(String name) throws Exception {
    q.expect("(");
    NodeList<Operand> args = new NodeList<Operand>();
    if (!accept(")")) {
      boolean distinct = accept("DISTINCT");
      do args.add(operand()); while (accept(","));
      q.expect(")");
      // COUNT(DISTINCT a) becomes COUNT with a single DISTINCT(a) argument.
      if (distinct) {
        FunctionClause d = new FunctionClause("DISTINCT", args, null);
        args = new NodeList<Operand>();
        args.add(d);
      }
    }
    return new FunctionClause(name, args, null);
  }

  /** [catalog.][schema.]name [[AS] alias] */
  private TableReference table() throws Exception {
    ArrayList<String> parts = new ArrayList<String>();
    do parts.add(name()); while (accept("."));
    int n = parts.size();
    // Parts are taken from the right: a.b.c gives catalog a, schema b and table c, and further
    // leading parts are ignored.
    return new TableReference(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1), alias());
  }

  private JoinType joinType() throws Exception {
    if (accept("LEFT")) {
      accept("OUTER");
      q.expect("JOIN");
      return JoinType.LEFT;
    }
    // JOIN and INNER JOIN both give INNER; any other token ends the join chain with null.
    if (accept("INNER")) q.expect("JOIN");
    else if (!accept("JOIN")) return null;
    return JoinType.INNER;
  }

  /** "AS alias", or a name that is no clause keyword, or null. */
  private String alias() throws Exception {
    if (accept("AS")) return name();
    SqlToken t = q.peek();
    // e.g. FROM t WHERE gives no alias since WHERE is reserved, while FROM t x gives x.
    boolean word = t.kind == SqlToken.Kind.WORD && !RESERVED.contains("|" + t.text.toUpperCase() + "|");
    return word || t.kind == SqlToken.Kind.NAME ? q.next().text : null;
  }

  private String name() throws Exception {
    SqlToken t = q.next();
    if (t.kind != SqlToken.Kind.WORD && t.kind != SqlToken.Kind.NAME) throw error();
    return t.text;
  }

  private int count() throws Exception {
    LiteralInfo v = operand().getLiteralInfo();
    // Only a number literal is taken; a decimal text such as 1.5 passes this check and then fails
    // in parseInt.
    if (v == null || v.getType() != LiteralType.NUMBER) throw error();
    return Integer.parseInt(v.asString(null));
  }

  private boolean accept(String token) {
    if (!q.peek().equals(token)) return false;
    q.next();
    return true;
  }

  private LookupException error() {
    return q.error(q.current().text);
  }
}

/*
 * Checks when ExpressionRewriter.rewrite returns a new statement and when it returns null, and how
 * rewritten conditions print. One rewriter serves all tests, and tips gathers performance tips
 * across the calls.
 */
package PelvoRia;

import static org.junit.Assert.*;

import java.util.ArrayList;
import org.junit.Test;

public class ExpressionRewriterTest {
  final ExpressionRewriter rewriter = new ExpressionRewriter(new SqlSession(false), new QueryContext());
  final ArrayList<PerformanceTip> tips = new ArrayList<PerformanceTip>();

  SqlStatement parse(String sql, Object... params) throws Exception {
    return SqlParser.parse(sql, new StatementContext(params));
  }

  @Test
  public void rewritesLiteralsComparedWithColumns() throws Exception {
    // The literal on the left of 1 = priority is moved to the right, which the built URL query
    // shows as priority=1.
    SqlStatement select = parse("SELECT number FROM incident WHERE 1 = priority AND state = 'x'");
    SqlStatement rewritten = rewriter.rewrite(select, tips).getStatement();
    assertNotSame(select, rewritten);
    assertEquals("?sysparm_fields=number&sysparm_query=priority=1^state=x",
        new QueryBuilder(QueryBuilderTest.DICTIONARY, (Query) rewritten).buildUrlQuery());
    // Null means no rewrite: ORDER BY 1 gives none, and so does a ? with no bound parameter, while
    // the same ? bound to x does rewrite.
    assertNull(rewriter.rewrite(parse("SELECT number FROM incident ORDER BY 1"), tips));
    assertNull(rewriter.rewrite(parse("SELECT number FROM incident WHERE state = ?"), tips));
    assertNotNull(rewriter.rewrite(parse("SELECT number FROM incident WHERE state = ?", "x"), tips));
    // UPDATE, INSERT with VALUES and DELETE are rewritten too, but an INSERT taking its rows from
    // a SELECT is not.
    assertNotNull(rewriter.rewrite(parse("UPDATE incident SET state = ? WHERE number = 'x'", 2), tips));
    assertNotNull(rewriter.rewrite(parse("INSERT INTO incident (state, number) VALUES (-1, 'x')"), tips));
    assertNotNull(rewriter.rewrite((ConditionalStatement) parse("DELETE FROM incident WHERE 'x' = number"), tips));
    assertNull(rewriter.rewrite(parse("INSERT INTO incident SELECT number FROM incident WHERE number = 'x'"), tips));
  }

  @Test
  public void parsesTheOtherForms() throws Exception {
    // Double-quoted and backquoted names lose their quotes, the comment is dropped, AND binds
    // tighter than OR, and subqueries print as (SELECT ...).
    SqlStatement s = parse("SELECT \"number\" FROM incident WHERE EXISTS (SELECT 1 FROM sys_user) /* c */ OR `state` = 'x' AND 2 = ANY (SELECT 1 FROM sys_user)");
    assertEquals("(EXISTS (SELECT ...) OR (state = 'x' AND 2 = ANY (SELECT ...)))", rewriter.rewrite(s, tips).getStatement().getCondition().toString());
    assertEquals("number", s.getSelectItems().get(0).toString());
    // An EXECUTE statement gives no rewrite.
    assertNull(rewriter.rewrite(parse("EXECUTE CreateSchema TableName = 'x'"), tips));
  }
}

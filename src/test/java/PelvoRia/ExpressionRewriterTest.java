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
    SqlStatement select = parse("SELECT number FROM incident WHERE 1 = priority AND state = 'x'");
    SqlStatement rewritten = rewriter.rewrite(select, tips).getStatement();
    assertNotSame(select, rewritten);
    assertEquals("?sysparm_fields=number&sysparm_query=priority=1^state=x",
        new QueryBuilder(QueryBuilderTest.DICTIONARY, (Query) rewritten).buildUrlQuery());
    assertNull(rewriter.rewrite(parse("SELECT number FROM incident ORDER BY 1"), tips));
    assertNull(rewriter.rewrite(parse("SELECT number FROM incident WHERE state = ?"), tips));
    assertNotNull(rewriter.rewrite(parse("SELECT number FROM incident WHERE state = ?", "x"), tips));
    assertNotNull(rewriter.rewrite(parse("UPDATE incident SET state = ? WHERE number = 'x'", 2), tips));
    assertNotNull(rewriter.rewrite(parse("INSERT INTO incident (state, number) VALUES (-1, 'x')"), tips));
    assertNotNull(rewriter.rewrite((ConditionalStatement) parse("DELETE FROM incident WHERE 'x' = number"), tips));
    assertNull(rewriter.rewrite(parse("INSERT INTO incident SELECT number FROM incident WHERE number = 'x'"), tips));
  }

  @Test
  public void parsesTheOtherForms() throws Exception {
    String[] forms = {
        "SELECT DISTINCT priority AS p, COUNT(*) n, MAX(t.impact) FROM incident AS t, sys_user u WHERE t.caller_id = u.sys_id"
            + " GROUP BY priority HAVING COUNT(DISTINCT number) > 1 ORDER BY n DESC, 2",
        "SELECT \"number\", `state` FROM incident WHERE EXISTS (SELECT 1 FROM sys_user) OR priority = ANY (SELECT 1 FROM sys_user)",
        "SELECT number FROM incident WHERE ENDSWITH(short_description, 'x') /* a comment */ AND state IN (SELECT 1 FROM sys_user)",
        "EXECUTE CreateSchema TableName = ?, FileName = 'incident.rsd'", "EXEC GetOAuthAuthorizationURL"};
    for (String sql : forms) rewriter.rewrite(parse(sql), tips);
  }
}

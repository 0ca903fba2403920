package PelvoRia;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class ResultBuilderTest {
  static final TableRegistry TABLES = new TableRegistry() {
    public ColumnInfo[] getColumns(String table) {
      String[] names = table.equals("incident") ? new String[] {"number", "priority", "short_description", "caller_id"} : new String[] {"sys_id", "name"};
      ColumnInfo[] cs = new ColumnInfo[names.length];
      for (int i = 0; i < cs.length; i++) cs[i] = new ColumnInfo(names[i], null, names[i].equals("priority") ? "int" : "string", table);
      return cs;
    }

    public List<Object[]> getRows(String table) {
      return table.equals("incident") ? Arrays.asList(new Object[] {"INC1", "1", "Disk full", "u1"}, new Object[] {"INC2", "3", "Mail down", "u2"},
          new Object[] {"INC3", "1", "Disk slow", "u9"}, new Object[] {"INC4", "2", "", "u1"}, new Object[] {"INC5", "1", "VPN", ""})
          : Arrays.asList(new Object[] {"u1", "Abel"}, new Object[] {"u2", "Beth"});
    }
  };

  static List<List<Object>> rows(String sql, Object... params) throws Exception {
    List<List<Object>> rows = new ArrayList<List<Object>>();
    for (Object[] r : run(sql, params).getRows()) rows.add(Arrays.asList(r));
    return rows;
  }

  static ResultData run(String sql, Object... params) throws Exception {
    return ResultBuilder.evaluate((SelectStatement) SqlParser.parse(sql, new StatementContext(params)), TABLES);
  }

  static List<Object> row(Object... values) {
    return Arrays.asList(values);
  }

  static void fails(String sql, String message) throws Exception {
    try {
      run(sql);
      fail(sql);
    } catch (Exception e) {
      assertEquals(message, e.getMessage());
    }
  }

  @Test
  public void groupCountHavingOrderByAliasDesc() throws Exception {
    ResultData d = run("SELECT priority, COUNT(*) AS n FROM incident GROUP BY priority HAVING COUNT(*) > ? ORDER BY n DESC", 0);
    assertEquals("n", d.getColumns()[1].getName());
    assertEquals("int", d.getColumns()[0].getDataType());
    assertEquals(Arrays.asList(row("1", 3), row("3", 1), row("2", 1)), rows("SELECT priority, COUNT(*) AS n FROM incident GROUP BY priority HAVING COUNT(*) > ? ORDER BY n DESC, priority DESC", 0));
    assertEquals(Arrays.asList(row("1", 3)), rows("SELECT priority, COUNT(*) AS n FROM incident GROUP BY priority HAVING COUNT(*) > ? ORDER BY n DESC", 1));
  }

  @Test
  public void aggregates() throws Exception {
    ResultData d = run("SELECT SUM(priority), AVG(priority), MIN(number), MAX(priority), COUNT(DISTINCT priority), COUNT(short_description) FROM incident");
    assertEquals(row(new java.math.BigDecimal(8), 1.6, "INC1", "3", 3, 4), Arrays.asList(d.getRows().get(0)));
    assertEquals("decimal double string int int int", d.getColumns()[0].getDataType() + " " + d.getColumns()[1].getDataType() + " " + d.getColumns()[2].getDataType()
        + " " + d.getColumns()[3].getDataType() + " " + d.getColumns()[4].getDataType() + " " + d.getColumns()[5].getDataType());
    assertEquals(Arrays.asList(row(0, null)), rows("SELECT COUNT(*), SUM(priority) FROM incident WHERE priority > 5"));
  }

  @Test
  public void distinctInOrdinalPaging() throws Exception {
    assertEquals(Arrays.asList(row("3"), row("1")), rows("SELECT DISTINCT priority FROM incident WHERE number IN (?, ?, ?) ORDER BY 1 DESC", "INC1", "INC2", "INC3"));
    assertEquals(Arrays.asList(row("INC4", "2"), row("INC5", "1")), rows("SELECT number, priority AS p FROM incident WHERE short_description NOT LIKE 'd%' OR priority = 2 ORDER BY 2 DESC, number DESC LIMIT 2 OFFSET 1"));
    assertEquals(Arrays.asList(row("INC2")), rows("SELECT number FROM incident WHERE priority IN (SELECT MAX(priority) FROM incident)"));
    assertEquals("(SELECT ...)", run("SELECT (SELECT COUNT(*) FROM sys_user)").getColumns()[0].getName());
    assertEquals(0, rows("SELECT number FROM incident WHERE 1 = 0").size());
  }

  @Test
  public void joins() throws Exception {
    assertEquals(Arrays.asList(row("INC1", "Abel"), row("INC4", "Abel"), row("INC2", "Beth")),
        rows("SELECT i.number, u.name FROM incident i, sys_user u WHERE i.caller_id = u.sys_id ORDER BY u.name, i.number"));
    assertEquals(Arrays.asList(row("INC3", null), row("INC5", null)),
        rows("SELECT i.number, u.name FROM incident i LEFT JOIN sys_user u ON i.caller_id = u.sys_id WHERE u.name IS NULL"));
    assertEquals(Arrays.asList(row("u2", "Beth", "INC2", "3", "Mail down", "u2")), rows("SELECT * FROM sys_user u, incident i WHERE u.sys_id = i.caller_id AND i.priority = 3"));
  }

  @Test
  public void functions() throws Exception {
    ResultData d = run("SELECT number, ENDSWITH(short_description, ?) AS e FROM incident WHERE priority = 1", "full");
    assertEquals("int", d.getColumns()[1].getDataType());
    assertEquals(Arrays.asList(row("INC1", "1"), row("INC3", "0"), row("INC5", "0")), rows("SELECT number, ENDSWITH(short_description, ?) AS e FROM incident WHERE priority = 1", "full"));
    assertEquals(Arrays.asList(row(new java.math.BigDecimal(1), "1")), rows("SELECT 1 AS one, ENDSWITH('abc', 'c')"));
    fails("SELECT ENDSWITH(number) FROM incident", "Two parameters are required.");
    assertEquals(Arrays.asList(row("INC2", "0")), rows("SELECT number, ENDSWITH('2', number) FROM incident WHERE ENDSWITH(number, '2')"));
  }

  @Test
  public void resolverErrors() throws Exception {
    fails("SELECT nothing FROM incident", "Unknown column name 'nothing'");
    fails("SELECT ENDSWITH(nothing, 'a')", "Unknown column name 'nothing' in ENDSWITH(nothing, 'a')");
    fails("SELECT number FROM incident i, sys_user u", "Column 'number' was specified multiple times");
    fails("SELECT number, COUNT(*) FROM incident GROUP BY priority", "Column 'number' is invalid in the select list because it is not contained in either an aggregate function or the GROUP BY clause.");
    fails("SELECT SUM(*) FROM incident", "* cannot be put into clause SUM(*)");
    fails("SELECT number FROM incident ORDER BY 3", "Unknown column name '3'");
  }
}

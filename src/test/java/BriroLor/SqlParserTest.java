package BriroLor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlParserTest {

	@Test
	void selectWithWhereOrderByAndLimit() throws Exception {
		SelectClause select = Statement2.parse(
				"SELECT Name, Price AS Cost FROM Sheet1 WHERE Price > 2 AND (Name = 'a' OR Name LIKE 'b%') ORDER BY Price DESC, Name LIMIT 10, 5").asSelect();
		assertEquals("Sheet1", select.tableName);
		assertEquals("[Name, Price]", select.getColumnNames().toString());
		assertEquals("Cost", select.columns.get(1).alias);
		LogicalCondition and = (LogicalCondition) select.where;
		assertEquals(TokenType.And, and.operator);
		assertEquals(">", ((ComparisonCriterion) and.left).operator);
		assertEquals(TokenType.Or, ((LogicalCondition) and.right).operator);
		assertEquals(SortOrder.Desc, select.orderBy.get(0).type);
		assertEquals(SortOrder.Asc, select.orderBy.get(1).type);
		assertEquals(10, select.offset);
		assertEquals(5, select.limit);
		assertEquals("SELECT [Name], [Price] AS [Cost] FROM [Sheet1] WHERE ([Price] > 2 AND ([Name] = 'a' OR [Name] LIKE 'b%'))"
				+ " ORDER BY [Price] DESC, [Name] ASC LIMIT 10,5", select.refreshSql());
	}

	@Test
	void andBindsBeforeOrAndNotNegates() throws Exception {
		LogicalCondition or = (LogicalCondition) Statement2.parse("SELECT * FROM t WHERE a = 1 OR b = 2 AND c = 3").asSelect().where;
		assertEquals(TokenType.Or, or.operator);
		assertEquals(TokenType.And, ((LogicalCondition) or.right).operator);
		LogicalCondition negated = (LogicalCondition) Statement2.parse("SELECT * FROM t WHERE NOT (a = 1 AND b < 2)").asSelect().where;
		assertEquals(TokenType.Or, negated.operator);
		assertEquals("!=", ((ComparisonCriterion) negated.left).operator);
		assertEquals(">=", ((ComparisonCriterion) negated.right).operator);
	}

	@Test
	void quotedNamesAndStrings() throws Exception {
		SelectClause select = Statement2.parse("SELECT [First Name], \"Last\"\"s\" FROM [Sheet 1] WHERE [First Name] = 'O''Brien' -- note").asSelect();
		assertEquals("Sheet 1", select.tableName);
		assertEquals("[First Name, Last\"s]", select.getColumnNames().toString());
		ComparisonCriterion equals = (ComparisonCriterion) select.where;
		assertEquals("First Name", equals.left.text);
		assertEquals("O'Brien", equals.right.text);
		assertEquals(TokenType2.Str, equals.right.type);
	}

	@Test
	void placeholdersAreNumberedInOrder() throws Exception {
		LogicalCondition where = (LogicalCondition) Statement2.parse("SELECT * FROM t WHERE a = ? AND b = @name AND c = ?").asSelect().where;
		assertEquals("@1", ((ComparisonCriterion) where.left).right.text);
		LogicalCondition rest = (LogicalCondition) where.right;
		assertEquals("@name", ((ComparisonCriterion) rest.left).right.text);
		assertEquals("@2", ((ComparisonCriterion) rest.right).right.text);
		UpdateStatement update = Statement2.parse("UPDATE Sheet1 SET Name = ?, Note = NULL WHERE Id = ?").asUpdate();
		assertEquals("@1", update.columns.get(0).value.text);
		assertSame(Assignment.NULL_VALUE, update.columns.get(1).value);
		assertEquals("@2", ((ComparisonCriterion) update.where).right.text);
		assertTrue(((ComparisonCriterion) update.where).right.isParameter());
		InsertStatement insert = Statement2.parse("INSERT INTO Sheet1 (Id, Name) VALUES (?, 'x')").asInsert();
		assertEquals("INSERT INTO [Sheet1] ([Id], [Name]) VALUES (@1, 'x')", insert.toSql());
		assertEquals("Sheet1", Statement2.parse("DELETE FROM Sheet1 WHERE Id = 3").asDelete().tableName);
	}

	@Test
	void errors() {
		assertEquals("Expected table name but statement ended prematurely.",
				assertThrows(Exception.class, () -> Statement2.parse("SELECT * FROM")).getMessage());
		assertEquals("VALUES clause has fewer values than the column list.",
				assertThrows(Exception.class, () -> Statement2.parse("INSERT INTO t (a, b) VALUES (1)")).getMessage());
		assertEquals("Expected WHERE but found: Id",
				assertThrows(Exception.class, () -> Statement2.parse("DELETE FROM t Id = 1")).getMessage());
		assertEquals("Unsupported statement: DROP",
				assertThrows(Exception.class, () -> Statement2.parse("DROP TABLE t")).getMessage());
	}

	@Test
	void constantConditionsFold() throws Exception {
		assertEquals(Boolean.FALSE, Statement2.parse("SELECT * FROM t WHERE 1 = 0 AND a = 1").asSelect().where.getValue());
		assertEquals(Boolean.TRUE, Statement2.parse("SELECT * FROM t WHERE 2 > 1 OR a = 1").asSelect().where.getValue());
		ComparisonCriterion kept = (ComparisonCriterion) Statement2.parse("SELECT * FROM t WHERE 1 = 1 AND a = 'x'").asSelect().where.getValue();
		assertEquals("a", kept.left.text);
	}

	@Test
	void cacheAndMemoryStatements() throws Exception {
		CacheStatement cache = Statement2.parse("CACHE [Sheet1] WITH TRUNCATE").asCache();
		assertEquals("Sheet1", cache.tableName);
		assertTrue(cache.truncate);
		MemoryQuery memory = Statement2.parse("MEMORYQUERY t 'SELECT * FROM t WHERE a = ''x'''").asMemoryQuery();
		assertEquals("SELECT * FROM t WHERE a = 'x'", memory.sql);
		assertEquals("Expected WHERE but found: extra",
				assertThrows(Exception.class, () -> Statement2.parse("CACHE Sheet1 WITH TRUNCATE extra")).getMessage());
	}
}

package BriroLor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class FormulaParserTest {
    /** Calculates a formula in F6 of a new workbook whose column A holds the given values. */
    private static Object eval(String formula, Object... columnA) throws Exception {
        ExcelWorkbook book = new ExcelWorkbook(1);
        Worksheet sheet = book.getSheetByIndex(0);
        for (int i = 0; i < columnA.length; i++) {
            sheet.setValue(i, 0, columnA[i]);
        }
        sheet.setFormula(5, 5, formula);
        book.setRecalc(true);
        return sheet.getValue(5, 5);
    }

    @Test
    void operatorsFollowPrecedence() throws Exception {
        assertEquals(4.0, eval("-2^2"));
        assertEquals(7.0, eval("1+2*3"));
        assertEquals(0.25, eval("50%/2"));
        assertEquals("ab3", eval("\"a\"&\"b\"&1+2"));
        assertEquals(Boolean.TRUE, eval("\"a\"<\"B\""));
    }

    @Test
    void argumentCountsAreChecked() throws Exception {
        // The classes whose bounds were swapped take their calls again.
        assertEquals("$C$2", eval("ADDRESS(2,3)"));
        assertEquals(6, eval("GCD(12,18)"));
        assertEquals("y", eval("CHOOSE(2,\"x\",\"y\")"));
        assertEquals(3.0, eval("MIN(A1,5)", 3.0));
        ExcelWorkbook book = new ExcelWorkbook(1);
        book.getEvalContext().setStrictRefs(true);
        FormulaException e = assertThrows(FormulaException.class, () -> book.getOptions().getDirtyTracker().parse(0, 0, book, "ABS(1,2)"));
        assertEquals(CellChangeManager.CODE_110, e.getCode());
    }

    @Test
    void errorValuesPassAndAreTested() throws Exception {
        assertSame(ErrorValue.NA, eval("VLOOKUP(9,{1,2;3,4},2,FALSE)"));
        assertSame(ErrorValue.REF, eval("VLOOKUP(3,{1,2;3,4},3,FALSE)"));
        assertEquals(Boolean.TRUE, eval("ISNA(#N/A)"));
        assertSame(ErrorValue.NUM, eval("SQRT(-1)"));
        assertSame(ErrorValue.VALUE, eval("\"x\"+1"));
        assertEquals(3, eval("ERROR.TYPE(#VALUE!)"));
    }

    @Test
    void criteriaMatchByKind() throws Exception {
        Object[] values = { 5.0, "b", Boolean.TRUE, 12.0 };
        assertEquals(2, eval("COUNTIF(A1:A4,\">=5\")", values));
        assertEquals(3, eval("COUNTIF(A1:A4,\"<>5\")", values));
        assertEquals(1, eval("COUNTIF(A1:A4,TRUE)", values));
        assertEquals(1, eval("COUNTIF(A1:A4,\"?\")", values));
        assertEquals(17.0, eval("SUMIF(A1:A4,\">4\")", values));
    }

    @Test
    void sumIfSkipsMatchingTextCells() throws Exception {
        assertEquals(12.0, eval("SUMIF(A1:A3,\"<>1\")", 5.0, "x", 7.0));
    }

    @Test
    void twoDigitYearTextIsReadInThisCentury() throws Exception {
        assertEquals(2023, eval("YEAR(\"3/15/23\")"));
    }

    @Test
    void rangeOnAnotherSheetKeepsItsSheetAtBothEnds() throws Exception {
        ExcelWorkbook book = new ExcelWorkbook(2);
        Worksheet prices = book.getSheetByIndex(1);
        prices.setName("Prices");
        prices.setValue(0, 0, 5.0);
        prices.setValue(1, 0, 7.0);
        Worksheet sheet = book.getSheetByIndex(0);
        sheet.setFormula(0, 1, "SUM(Prices!A1:A2)");
        book.setRecalc(true);
        assertEquals(12.0, sheet.getValue(0, 1));
    }
}

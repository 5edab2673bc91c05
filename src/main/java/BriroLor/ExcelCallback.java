/*
 * Declares the callbacks that pass a receiver cell text, typed numbers, formulas, headers, named
 * values, flags, named ranges, sheet selections, row removals and name-index-value triples; it
 * fixes no call order.
 */
package BriroLor;

public interface ExcelCallback
{
	void writeCell(int column, String valueStr);

	void writeCellByName(String columnName, int col, String valueStr);
	
	void writeHeader(int column, String valueStr);
	
	void setNamedValue(String name, String value);

	void setFlags(String fileNameStr, boolean[] flags);

	void addNamedRange(String matchedName, String rangeName, String sheetIndex, String range, String leftColumn, boolean isSystem);

	void selectSheet(int sheetIndex);

	void writeNumber(int column, long cellValue, int type);

	void removeRow(int column);

	void writeFormula(int column, String formula);

	void notifyTriple(String name, int index, String value);
	

}

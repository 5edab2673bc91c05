/*
 * Represents a literal two-dimensional array in a formula. Evaluation wraps the stored rows in an
 * AreaResult, render rebuilds the literal text, and clone copies each row array.
 */
package BriroLor;

class ArrayConstant extends AbstractNode {
    /**
     * The outer index is the row and the inner index is the column. Rows may differ in length,
     * because each one is walked by its own length.
     */
    private Object[][] values;

    public ArrayConstant(Object[][] values) {
        this.values = values;
    }

    @Override
	protected Object executeInternal(int row, int col, Worksheet sheet, StateFlags flags) {
        // Returns the same array object without copying it, whatever the cell position or sheet.
        return new AreaResult(values);
    }

    @Override
	public String render(int row, int col, EvalContext2 flags) {
        // Rows are joined with ";" and columns with ",", and strings are quoted with embedded
        // quotes doubled. For example, rows ["x","y"] and ["z"] render as {"x","y";"z"}.
        StringBuffer sbResult = new StringBuffer();
        sbResult.append("{");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) sbResult.append(";");
            Object[] rowValues = values[i];
            for (int j = 0; j < rowValues.length; j++) {
                if (j > 0) sbResult.append(",");
                if (rowValues[j] instanceof String) {
                    sbResult.append("\"");
                    sbResult.append(((String)rowValues[j]).replaceAll("\"", "\"\""));
                    sbResult.append("\"");
                } else {
                    sbResult.append(ValueConverter.toText(rowValues[j]));
                }
            }
        }
        sbResult.append("}");
        return sbResult.toString();
    }

    @Override
	protected Object clone() throws CloneNotSupportedException {
        // Each row is copied, so changes to the clone's rows leave the original alone. The element
        // objects themselves are still shared.
        Object[][] clonedValues = new Object[values.length][];
        for (int i = 0; i < clonedValues.length; i++) {
            clonedValues[i] = new Object[values[i].length];
            System.arraycopy(values[i], 0, clonedValues[i], 0, values[i].length);
        }
        return new ArrayConstant(clonedValues);
    }

}

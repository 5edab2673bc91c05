/*
 * Builds a cell address as text from a row, a column, an optional reference type, an optional
 * A1/R1C1 flag and an optional sheet name, taking two to five arguments. Each argument is
 * converted in turn, and any failed conversion returns the VALUE error at once. The reference type
 * is reduced to two flags, absRow and absCol, which choose where "$" or brackets appear in each
 * style.
 */
package BriroLor;

class AddressFunction extends ScalarFunction {

	private static final int ONE = 1;
	private static final int TWO = 2;
	private static final int THREE = 3;
	private static final int FOUR = 4;

	@Override
	public boolean acceptsArgument(int index) {
	    return index > 1;
	}

	@Override
	public Object evaluate(Object[] args, EvalContext2 flags) {
	    // A one-element array receives each converted number. A negative row or column is rejected
	    // here, before any style is known.
	    int[] intHolder = new int[1];
	    if (!ValueConverter.toInt(args[0], intHolder, flags.isRecalcOnOpen())
	            || intHolder[0] < 0) {

	        return ErrorValue.VALUE;
	    }
	    int row = intHolder[0];

	    if (!ValueConverter.toInt(args[1], intHolder, flags.isRecalcOnOpen())
	            || intHolder[0] < 0) {

	        return ErrorValue.VALUE;
	    }
	    int col = intHolder[0];

	    // Only 2, 3 and 4 are tested below, so 1 and any other number give the form with "$"
	    // before both parts in A1 style.
	    int absType = ONE; // absolute
	    if (args.length > 2) {
	        if (!ValueConverter.toInt(args[2], intHolder, flags.isRecalcOnOpen())) {
	            return ErrorValue.VALUE;
	        }
	        absType = intHolder[0];
	    }
	    boolean a1Style = true; // whether to use A1 or R1C1 ... style address
	    if (args.length > 3) {
	        boolean[] boolHolder = new boolean[1];
	        if (!ValueConverter.toBoolean(args[3], boolHolder, flags.isRecalcOnOpen())) {
	            return ErrorValue.VALUE;
	        }
	        a1Style = boolHolder[0];
	    }
	    String sheetName = null;
	    if (args.length > 4) {
	        sheetName = ValueConverter.toText(args[4]);
	        if (sheetName.indexOf("[") == -1 && sheetName.indexOf("]") == -1) {
	            // sheet name should be quoted (escape inner apostrophes by
	            // doubling)
	            sheetName = "'" + sheetName.replaceAll("'", "''") + "'";
	        }
	    }
	    // absRow leaves the column without "$", absCol leaves the row without "$"
	    boolean absRow = (absType == FOUR || absType == TWO);
	    boolean absCol = (absType == FOUR || absType == THREE);

	    // A zero row or column passes only in R1C1 style when that part is bracketed (types 3 or 4
	    // for the row, 2 or 4 for the column). A1 style always needs both to be at least 1.
	    if (row < 1 && (a1Style || !absCol)) {
	        return ErrorValue.VALUE;
	    }
	    if (col < 1 && (a1Style || !absRow)) {
	        return ErrorValue.VALUE;
	    }

	    String address = "";
	    String sheetPrefix = "";
	    String sheetSuffix = "";

	    if (a1Style) {
	        // columnName takes a zero-based index, hence col - 1. Type 1 puts "$" before both
	        // parts, type 2 before the row only, type 3 before the column only, and type 4 before
	        // neither.
	        String colStr = ValueConverter.columnName(col - 1);
	        colStr = absRow ? colStr : "$" + colStr;
	        String rowStr = absCol ? row + "" : "$" + row;

	        address = colStr + rowStr;
	    } else {
	        // For row 3 and column 2, type 1 gives "R3C2", type 4 gives "R[3]C[2]", and type 3
	        // with row 0 gives "R" then "C2", that is "RC2".
	        String colStr = absRow ? "C[" + col + "]" : "C" + col;
	        if (absRow && col <= 0) {
	            colStr = "C";
	        }
	        String rowStr = absCol ? "R[" + row + "]" : "R" + row;
	        if (absCol && row <= 0) {
	            rowStr = "R";
	        }
	        address = rowStr + colStr;
	    }

	    // The quoted sheet name and "!" go before the address.
	    if (!ValueConverter.isNullOrEmpty(sheetName)) {
	        address = sheetPrefix + sheetName + sheetSuffix + "!" + address;
	    }
	    return address;
	}

	@Override
	public int getMinArgs() {
	    return 2;
	}

	@Override
	public int getMaxArgs() {
	    return 5;
	}

	@Override
	public String getName() {
	    return "ADDRESS";
	}
	
}

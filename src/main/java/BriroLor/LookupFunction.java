package BriroLor;

/**
 * VLOOKUP and HLOOKUP: finds the value in the first column (row for HLOOKUP) of a table and
 * gives the value of the same row (column) in the column (row) of the index. With an
 * approximate match (the default) the first column must be sorted and the last value not above
 * the one looked up is taken.
 */
abstract class LookupFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        int[] index = new int[1];
        boolean[] approximate = { true };
        // The subclass's name picks the direction: a name starting with "H" searches the first
        // row.
        boolean horizontal = getName().startsWith("H");
        if (args[0] instanceof ErrorValue) {
            return args[0];
        }
        if (!(args[1] instanceof AreaResult)) {
            return args[1] instanceof ErrorValue ? args[1] : ErrorValue.NA;
        }
        AreaResult table = (AreaResult) args[1];
        // The index is 1-based; a value below 1 or not a number gives #VALUE!.
        if (!ValueConverter.toInt(args[2], index, flags.isRecalcOnOpen()) || index[0] < 1) {
            return args[2] instanceof ErrorValue ? args[2] : ErrorValue.VALUE;
        }
        // An index past the last row (HLOOKUP) or column (VLOOKUP) gives #REF!.
        if (index[0] > (horizontal ? table.getRowCount() : table.getColumnCount())) {
            return ErrorValue.REF;
        }
        // An omitted fourth argument keeps the approximate match; a value that is not a boolean
        // gives #VALUE!.
        if (args.length > 3 && args[3] != AbstractNode.UNDEFINED && !ValueConverter.toBoolean(args[3], approximate, flags.isRecalcOnOpen())) {
            return ErrorValue.VALUE;
        }
        // A range as key uses its top-left value.
        Object key = args[0] instanceof AreaResult ? ((AreaResult) args[0]).getValue(0, 0) : args[0];
        int count = horizontal ? table.getColumnCount() : table.getRowCount();
        int found = -1;
        for (int i = 0; i < count; i++) {
            Object v = horizontal ? table.getValue(0, i) : table.getValue(i, 0);
            // Only values of the key's kind (number, text, boolean) are compared.
            if (v == null || key == null || kind(v) != kind(key)) {
                continue;
            }
            int c = ValueConverter.compare(v, key);
            // An exact match takes the first equal value.
            if (!approximate[0] && c == 0) {
                found = i;
                break;
            }
            if (approximate[0]) {
                // The scan stops at the first value above the key, so on sorted data found is the
                // last one not above it: keys 1, 3, 5 and key 4 give the row of 3.
                if (c > 0) {
                    break;
                }
                found = i;
            }
        }
        if (found < 0) {
            return ErrorValue.NA;
        }
        Object result = horizontal ? table.getValue(index[0] - 1, found) : table.getValue(found, index[0] - 1);
        // An empty result cell gives 0.
        return result == null ? Double.valueOf(0) : result;
    }

    private static int kind(Object value) {
        // Numbers and everything that is neither text nor boolean share kind 0.
        return value instanceof String ? 1 : value instanceof Boolean ? 2 : 0;
    }

    @Override
    public boolean acceptsArgument(int index) {
        return index == 3;
    }

    @Override
    public int getMinArgs() {
        return 3;
    }

    @Override
    public int getMaxArgs() {
        return 4;
    }
}

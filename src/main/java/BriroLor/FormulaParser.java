/*
 * Turns a formula string into a tree of AbstractNode objects using an operand stack and an
 * operator stack, combining operators by precedence. Tokens come from a FormulaTokenizer. Values
 * become nodes on the operand stack. Operators, open-parenthesis markers, commas and function
 * entries wait on the operator stack until a later operator, a closing parenthesis, a comma or the
 * end of input reduces them. A bit-set state records what the previous token was and decides which
 * tokens are accepted next. Each syntax error is returned through ValueConverter.errorFormula with
 * a code and tokenizer offset. Cell references are read in A1 or R1C1 notation, as the workbook's
 * evaluation context selects.
 */
package BriroLor;

import java.util.Stack;

class FormulaParser {

    /**
     * State bits combine with OR: STATE_START holds at the beginning and after an opening
     * parenthesis or function opener, STATE_OPERATOR after an operator or comma, STATE_OPERAND
     * after a complete value, and STATE_EMPTY_ARG marks a place where an omitted function argument
     * may appear.
     */
    private static final int STATE_START = 0x01;
    private static final int STATE_OPERATOR = 0x02;
    private static final int STATE_OPERAND = 0x04;
    private static final int STATE_EMPTY_ARG = 0x8;

    /**
     * Workbook from the constructor; parse consults it for bare named ranges, while reference
     * parsing uses the book passed to each call.
     */
    private ExcelWorkbook workbook;

    private FormulaTokenizer tok;
    private int state = 0;
    /**
     * Holds pending operators, open markers, comma separators and function entries; while an array
     * constant is read it also holds that constant's items until they are moved into the array.
     */
    private Stack operators;
    /**
     * Holds finished expression nodes; a successful parse ends with exactly one here, which
     * becomes the returned root.
     */
    private Stack operands;
    /**
     * Optional; receives a start line for each parse and is handed to every error call.
     */
    private ValueHandler listener;

    public FormulaParser(ExcelWorkbook workbook) {
        this.workbook = workbook;
    }

    /**
     * True when any bit of the mask is set, so a combined mask would match either state.
     */
    private boolean hasState(int i) {
        return (state & i) != 0;
    }

    public void reset() {
    }

    public void setListener(ValueHandler listener) {
        this.listener = listener;
    }

    /**
     * Returns the root node, null for a null or empty formula, or the errorFormula result for the
     * first syntax error found. startRow and startCol locate the formula cell so relative A1
     * references become offsets from it. Values go to the operand stack; operators wait on the
     * operator stack and are combined by reduceOperators.
     */
    public AbstractNode parse(int startRow, int startCol, ExcelWorkbook book, String formula) throws FormulaException {
        if (formula == null || formula.length() <= 0) {
            return null;
        }
        tok = new FormulaTokenizer(formula);
        String tkn = "", nxt;
        operands = new Stack();
        operators = new Stack();
        state = STATE_START;
        Object cellRef;
        Double dv, negValue;
        Object[][] cst;
        String item;
        Operator op, op2, op3;
        boolean tf;
        ScalarFunction sf;
        FunctionCall fc;
        ErrorValue ev;
        BooleanConstant bo;
        NamedReference namedRef;
        StringLiteralExpr strLit;
        AbstractNode node;
        // legacy is true when the context does not demand strict references; it is only forwarded
        // to errorFormula.
        boolean legacy = book.getEvalContext().strictRefs() == false;
        if (listener != null) {
            listener.handle("[" + startRow + ", " + startCol + "], Start : " + formula + "\r\n");
        }
        // Branches are tried in order and the first match wins, so TRUE and FALSE are booleans
        // before any name, function or reference check, and a token in several operator tables is
        // taken by the first table that applies.
        while ((nxt = tok.nextToken()) != null) {
            tkn = nxt;

            if (tkn.equals("(")) {
                // A parenthesis right after a value is an error; otherwise the open marker is
                // pushed and the state restarts so the inner expression is read from its
                // beginning.
                if (hasState(STATE_OPERAND)) {
                    return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_102, "Unexpected operand encountered. Offset: " + tok.position(), formula, listener);
                }
                operators.push(Operator.OPEN_PAREN);
                state = STATE_START;
            } else if (tkn.toUpperCase().equals("TRUE")
                    || tkn.toUpperCase().equals("FALSE")) {
                // Matching is case-insensitive, so true and False are accepted too.
                tf = tkn.toUpperCase().equals("TRUE");
                bo = new BooleanConstant(tf);
                operands.push(bo);
                state = STATE_OPERAND;
            } else if (ValueConverter.isStringLiteral(tkn)) {
                // The surrounding quotes are removed and each doubled quote becomes one, so the
                // token "a""b" yields a"b.
                String tt = tkn.substring(1, tkn.length() - 1).replaceAll("\"\"", "\"");
                strLit = new StringLiteralExpr(tt);
                operands.push(strLit);
                state = STATE_OPERAND;
            } else if (tkn.equals(")")) {
                // Only a comma sets STATE_EMPTY_ARG together with STATE_OPERATOR, so this covers
                // F(1,) and gives the call an UNDEFINED last argument; F() keeps STATE_START and
                // gets no argument at all.
                if (hasState(STATE_EMPTY_ARG) && hasState(STATE_OPERATOR)) {
                    // an empty argument immediately before the closing parenthesis
                    operands.push(AbstractNode.UNDEFINED);
                    state = STATE_OPERAND;
                }
                // A closing parenthesis right after an operator, as in (1+), fails unless a
                // function entry is on top of the operator stack.
                if (hasState(STATE_OPERATOR) && operators.size() > 0
                        && (operators.peek() instanceof ScalarFunction) == false) {
                    return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_104, "Unexpected closing parenthesis encountered. Offset: " + tok.position(), formula, listener);
                }
                int i = 0;
                // Reduces pending unary and binary operators of the current group whose precedence
                // is at least that of CLOSE_PAREN; the marker itself is never pushed.
                pushOperator(Operator.CLOSE_PAREN, true);
                // i counts arguments: one for the last operand unless the group is empty (state
                // still STATE_START), plus one per comma popped next. For a function F, F(1,2,3)
                // leaves two commas above F, so i = 1 + 2 = 3.
                if (hasState(STATE_START) == false) {
                    i++;
                }
                while (operators.size() > 0
                        && (operators.peek() instanceof CommaSeparator)) {
                    operators.pop();
                    i++;
                }
                AbstractNode[] an = new AbstractNode[(i > 0 ? i : 0)];
                if (i > 0) {
                    // Arguments come off the stack last-first, so filling from the end keeps an[0]
                    // as the first argument; the loop stops early if operands run out.
                    for (int p = 0; operands.size() > 0 && p < i; p++) {
                        an[i - p - 1] = (AbstractNode) operands.pop();
                    }
                }
                // Several comma-separated values inside plain parentheses, as in (1,2), are
                // rejected because no function entry owns them.
                if (i > 1 && operators.size() > 0
                        && (operators.peek() instanceof ScalarFunction) == false) {
                    return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_109, "Missing function name. Offset: " + tok.position(), formula, listener);
                } else if (operators.size() > 0 && operators.peek() instanceof ScalarFunction) {
                    // The function entry is consumed here and the argument count is checked
                    // against its limits before a FunctionCall node replaces the arguments on the
                    // operand stack.
                    sf = (ScalarFunction) operators.pop();
                    if (an.length > sf.getMaxArgs()) {
                        return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_110, "Too much arguments. Offset: " + tok.position(), formula, listener);
                    }
                    if (an.length < sf.getMinArgs()) {
                        return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_111, "Missing arguments. Offset: " + tok.position(), formula, listener);
                    }
                    fc = new FunctionCall(sf, an);
                    operands.push(fc);
                } else if (operators.size() == 0
                        || (operators.size() > 0 && (operators.peek() instanceof OpenParen) == false)
                        || (an.length == 0)) {
                    return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_104, "Unexpected closing parentheses. Offset: " + tok.position(), formula, listener);
                } else {
                    // The open marker is discarded and the inner node is wrapped in
                    // GroupExpression, keeping the parentheses in the tree.
                    operators.pop();
                    operands.push(new GroupExpression(an[0]));
                }
                // Whatever the group produced now counts as one operand, so an operator or another
                // ) may follow.
                state = STATE_OPERAND;
            } else if (tkn.equals(",")) {
                // Covers a comma right after another comma or right after a function opener, as in
                // F(,1) or F(1,,2), each gap becoming UNDEFINED.
                if (hasState(STATE_EMPTY_ARG) && (hasState(STATE_OPERATOR) || hasState(STATE_START))) {
                    // an empty argument before the comma
                    operands.push(AbstractNode.UNDEFINED);
                    state = STATE_OPERAND;
                }
                // A comma after an operator, as in F(1+,2), is rejected.
                if (hasState(STATE_OPERATOR)) {
                    return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_106, "Unexpected comma encountered. Offset: " + tok.position(), formula, listener);
                }
                // Finishes the current argument by reducing its pending operators, then leaves the
                // comma on the stack for the closing parenthesis to count.
                pushOperator(Operator.COMMA, true);
                // Both bits are set so a following comma or ) can detect an omitted argument,
                // while any operand replaces the state.
                state = STATE_EMPTY_ARG | STATE_OPERATOR;
            } else if (tkn.equals("{")) {
                if (hasState(STATE_OPERAND)) {
                    return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_102, "Unexpected operand encountered. Offset: " + tok.position(), formula, listener);
                }
                // The inner loop reads the constant up to its closing brace, pulling tokens
                // straight from the tokenizer. Each item goes on the operator stack; i counts
                // items in the current row, k counts rows and f keeps the first row's width. For
                // {1,2;3,4}: the comma after 1 makes i 1, the semicolon after 2 makes i 2, so f =
                // 2 and k = 1; the brace after 4 gives k 2 and i 2, matching f, so a 2 by 2 array
                // is built.
                item = "";
                int i = 0, k = 0, f = 0;
                while ((item = tok.nextToken()) != null) {
                    Operator prefix;
                    // A leading operator from the prefix table is skipped; only a minus changes
                    // the value, negating it below, and only when the item is a number.
                    if ((prefix = ValueConverter.findOperator(item, 1)) != null) {
                        item = tok.nextToken();
                        if (item == null) {
                            return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_107, "Missing closing bracket for array constant. Offset: " + tok.position(), formula, listener);
                        }
                    }
                    if (ValueConverter.isNumeric(item)) {
                        dv = Double.parseDouble(item);
                        operators.push(dv);
                    } else if (ValueConverter.isStringLiteral(item)) {
                        // Strings are stored as plain text without their quotes, with doubled
                        // quotes collapsed.
                        operators.push(item.substring(1, item.length() - 1).replaceAll("\"\"", "\""));
                    } else if ((ev = ErrorValue.fromText(item)) != null) {
                        operators.push(ev);
                    } else if (item.toUpperCase().equals("TRUE")) {
                        // Booleans are stored boxed, so the array holds Double, String, ErrorValue
                        // and Boolean items.
                        operators.push(true);
                    } else if (item.toUpperCase().equals("FALSE")) {
                        operators.push(false);
                    } else {
                        return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_107, "Invalid token encountered in array constant. Offset: " + tok.position(), formula, listener);
                    }
                    if (prefix == UnaryOperatorType.MINUS) {
                        Object top = operators.pop();
                        if (!(top instanceof Double)) {
                            return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_107, "Invalid token encountered in array constant. Offset: " + tok.position(), formula, listener);
                        }
                        negValue = (Double) top;
                        operators.push(negValue * -1.0);
                    }
                    // Every item must be followed by another token; running out here is an error.
                    if ((item = tok.nextToken()) == null) {
                        return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_107, "Invalid token encountered in array constant. Offset: " + tok.position(), formula, listener);
                    }
                    if (item.equals(",")) {
                        i += 1;
                        continue;
                    } else if (item.equals(";")) {
                        i = i + 1;
                        k = k + 1;
                        // f stays 0 until the first row ends; since i is at least 1 there, every
                        // later row is compared against it.
                        if (f == 0) {
                            f = i;
                        } else {
                            if (i != f) {
                                return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_108, "The number of items in the rows of the array constant are not consistent. Offset: " + tok.position(), formula, listener);
                            }
                        }
                        i = 0;
                        continue;
                    } else if (item.equals("}")) {
                        k = k + 1;
                        i = i + 1;
                        if (f == 0) {
                            f = i;
                        } else {
                            if (i != f) {
                                return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_108, "The number of items in the rows of the array constant are not consistent. Offset: " + tok.position(), formula, listener);
                            }
                        }
                        // Items were pushed row by row, so popping from the last row and last
                        // column backwards restores each to its written position, giving cst[0][0]
                        // = 1 for {1,2;3,4}.
                        cst = new Object[k][];
                        for (int row = k - 1; row >= 0; row--) {
                            cst[row] = new Object[f];
                            for (int col = f - 1; col >= 0; col--) {
                                cst[row][col] = operators.pop();
                            }
                        }
                        operands.push(new ArrayConstant(cst));
                        state = STATE_OPERAND;
                        break;
                    }
                }
                // A null item means the tokens ended before the closing brace.
                if (item == null) {
                    return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_107, "Missing closing bracket for array constant. Offset: " + tok.position(), formula, listener);
                }
            } else if (ValueConverter.isNumeric(tkn)) {
                // Numbers become DoubleValue nodes; one directly after another value is rejected.
                if (hasState(STATE_OPERAND)) {
                    return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_102, "Unexpected operand encountered. Offset: " + tok.position(), formula, listener);
                }
                dv = Double.parseDouble(tkn);
                operands.push(new DoubleValue(dv.doubleValue()));
                state = STATE_OPERAND;
            } else if ((ev = ErrorValue.fromText(tkn)) != null) {
                if (hasState(STATE_OPERAND)) {
                    return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_102, "Unexpected operand encountered. Offset: " + tok.position(), formula, listener);
                }
                // Error literals recognised by ErrorValue.fromText become ValueRef nodes wrapping
                // the error.
                cellRef = new ValueRef(ev);
                operands.push(cellRef);
                state = STATE_OPERAND;
            } else if (ValueConverter.isNamedReference(tkn) && (namedRef = workbook.getNamedRange(tkn)) != null) {
                if (hasState(STATE_OPERAND)) {
                    return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_102, "Unexpected operand encountered. Offset: " + tok.position(), formula, listener);
                }
                operands.push(namedRef);
                state = STATE_OPERAND;
            } else if (ValueConverter.isStringLiteral(tkn)) {
                if (hasState(STATE_OPERAND)) {
                    return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_102, "Unexpected operand encountered. Offset: " + tok.position(), formula, listener);
                }
                String tt = tkn.replaceAll("\"\"", "\"");
                operands.push(new StringLiteralExpr(tt));
                state = STATE_OPERAND;
            } else if (!hasState(STATE_OPERAND)
                    && (op = ValueConverter.findOperator(tkn, 1)) != null) {
                pushOperator(op, false);
                state = STATE_OPERATOR;
            } else if ((op2 = ValueConverter.findOperator(tkn, 2)) != null) {
                // A second-table operator needs a value before it; it reduces pending operators
                // and leaves the state as after an operand, so the next token is judged as
                // following a complete value.
                if (!hasState(STATE_OPERAND)) {
                    return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_103, "Unexpected operator encountered. Offset: " + tok.position(), formula, listener);
                }
                pushOperator(op2, true);
                state = STATE_OPERAND;
            } else if ((op3 = ValueConverter.findOperator(tkn, 3)) != null) {
                // A third-table operator is binary: it needs a value on its left, reduces pending
                // operators of equal or higher precedence, then expects an operand.
                if (!hasState(STATE_OPERAND)) {
                    return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_103, "Unexpected operator encountered. Offset: " + tok.position(), formula, listener);
                }
                pushOperator(op3, true);
                state = STATE_OPERATOR;
            } else {
                // A registered function name is a call only when the next token is (; that
                // parenthesis is consumed here and the entry pushed with STATE_EMPTY_ARG and
                // STATE_START, so F() and F(,1) are accepted.
                if ((sf = FunctionRegistry.lookupFunction(tkn)) != null) {
                    if (hasState(STATE_OPERAND)) {
                        return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_102, "Unexpected operand encountered. Offset: " + tok.position(), formula, listener);
                    }
                    nxt = tok.nextToken();
                    if ("(".equals(nxt)) {
                        operators.push(sf);
                        state = STATE_EMPTY_ARG | STATE_START;
                        continue;
                    } else {
                        // The lookahead token goes back to the tokenizer. With the state now
                        // STATE_OPERAND, a function name without ( ends in an error either way:
                        // CODE_102 if it also reads as a reference, CODE_103 otherwise.
                        tok.pushBack();
                        state = STATE_OPERAND;
                    }
                    // not a call: go on with the reference check
                }
                // parseReference returns null for text that is not a reference in the current
                // notation, which makes the token unknown.
                if ((node = parseReference(tkn, startRow, startCol, book)) != null) {
                    if (hasState(STATE_OPERAND)) {
                        return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_102, "Unexpected operand encountered. Offset: " + tok.position(), formula, listener);
                    }
                    operands.push(node);
                    state = STATE_OPERAND;
                } else {
                    return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_103, "Unexpected token encountered. Offset: " + tok.position(), formula, listener);
                }
            }
        }
        // A formula may not end right after a prefix or binary operator or a comma.
        if (hasState(STATE_OPERATOR)) {
            return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_103, "Unexpected operator encountered. Offset: " + tok.position(), formula, listener);
        }
        // Reduces every remaining operator of precedence at least 0; any entry still left, such as
        // an unclosed ( or a function without its ), is an error.
        reduceOperators(0);
        if (operators.size() > 0) {
            return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_103, "Unexpected operator encountered. Offset: " + tok.position(), formula, listener);
        }
        // A complete formula reduces to exactly one node.
        if (operands.size() > 1) {
            return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_102, "Unexpected operand encountered. Offset: " + tok.position(), formula, listener);
        }

        if (operands.size() > 0) {
            cellRef = operands.pop();
            return (AbstractNode) cellRef;
        }
        return ValueConverter.errorFormula(legacy, CellChangeManager.CODE_101, "Unrecognized formula.", formula, listener);
    }


    /**
     * Parses A1 text of the form [sheet!][$]letters[$]digits, case-insensitive, into a CellRef, or
     * returns null when the text is not such a reference. Relative parts become offsets from the
     * formula cell: at startRow 2, row 5 gives 5 - 1 - 2 = 2, while $5 gives the zero-based 4.
     * With allowPartial a missing row or column becomes RefPosition.UNSPECIFIED, as range ends
     * like A:A need; without it both are required.
     */
    private AbstractNode parseA1Reference(String ref, int startRow, int startCol, ExcelWorkbook book, boolean allowPartial) throws FormulaException {
        if (ref.length() <= 0) {
            return null;
        }
        int p = 0, i;
        boolean rowRel = false, colRel = false;
        // set while a '$' is pending for the next part
        int st = 0;
        int hasRow = 0, hasCol = 0;
        String colSpec = null;
        int colIndex = -1;
        String rowSpec = null;
        int j = 0;
        Worksheet sheet = null;
        String sheetName = null;
        // detect sheet name
        if ((j = ref.indexOf('!')) > -1) {
            sheetName = ref.substring(0, j);
            // A sheet prefix with nothing after the ! leaves an empty reference, which is rejected
            // below.
            ref = (j + 1) < ref.length() ? ref.substring(j + 1) : "";
        }

        if (ref.length() <= 0) {
            return null;
        }
        // Only the part after the sheet name is upper-cased, so the sheet name keeps its case for
        // the lookup.
        ref = ref.toUpperCase();

        // A leading $ makes the column absolute; if no letters follow, the pending $ applies to
        // the row instead, so $5 reads as an absolute row.
        if (ref.charAt(0) == '$') {
            p++;
            st = 1;
        }

        if (p < ref.length() && ValueConverter.isLetter(ref.charAt(p))) {
            int l = p;
            // The column is relative only when no $ was consumed before the letters.
            colRel = p == 0;
            hasCol = 1;
            for (i = p + 1; i < ref.length(); i++) {
                if (ValueConverter.isLetter(ref.charAt(i)) == false) {
                    break;
                }
            }
            colSpec = ref.substring(l, (p = i));
            // Clears the pending $ so the column's $ does not also make the row absolute.
            st = 0;
        }

        // More than three letters, as in ABCD1, is not a cell reference.
        if (colSpec != null && colSpec.length() > 3) {
            return null;
        }
        if ((p < ref.length()) && ref.charAt(p) == '$') {
            // A second $ while the first is still pending, as in $$1, is rejected.
            if (st != 0) {
                return null;
            }
            p++;
            st = 1;
        }
        if ((p < ref.length()) && ValueConverter.isDigit(ref.charAt(p))) {
            hasRow = 1;
            int l = p;
            for (i = p + 1; i < ref.length() && (ValueConverter.isDigit(ref.charAt(i))); i++) {
            }
            p = i;
            // The row is absolute exactly when a $ directly precedes its digits.
            rowRel = st == 0;
            rowSpec = ref.substring(l, p);
        }
        // Any character left over, as in A1B, means the text is not a reference.
        if (p != ref.length()) {
            return null;
        }
        RefPosition rowBound, colBound;
        if (hasRow != 0) {
            if (rowRel) {
                // Integer.parseInt throws NumberFormatException for a digit run beyond the int
                // range.
                rowBound = new RefPosition(Integer.parseInt(rowSpec) - 1 - startRow, rowRel);
            } else {
                rowBound = new RefPosition(Integer.parseInt(rowSpec) - 1, rowRel);
            }
        } else if (!allowPartial) {
            return null;
        } else {
            rowBound = RefPosition.UNSPECIFIED;
        }
        if (hasCol != 0) {
            // ValueConverter.columnIndex converts the letters; the relative form stores the
            // difference from startCol.
            colIndex = ValueConverter.columnIndex(colSpec);
            if (colRel) {
                colBound = new RefPosition(colIndex - startCol, colRel);
            } else {
                colBound = new RefPosition(colIndex, colRel);
            }
        } else if (!allowPartial) {
            return null;
        } else {
            colBound = RefPosition.UNSPECIFIED;
        }

        if (sheetName != null) {
            if (sheetName.length() <= 0) {
                return null;
            }
            // Quotes around the sheet name, as in 'My Sheet'!A1, are removed before the lookup.
            if (sheetName.startsWith("'") && sheetName.endsWith("'")) {
                sheetName = sheetName.substring(1, sheetName.length() - 1);
            }
            sheet = book.getSheetByName(sheetName);
            if (sheet == null) {
                // An unknown sheet yields an error-value node rather than null, so the text still
                // counts as a parsed reference.
                return new ValueRef(ErrorValue.REF);
            }
        }
        // sheet stays null when the text had no sheet prefix.
        return new CellRef(rowBound, colBound, sheet);
    }

    /**
     * Parses R1C1 text such as R5C3 or R[-1]C into a CellRef, or returns null. Plain numbers are
     * one-based absolute positions stored zero-based (R5 gives 4); bracketed numbers are relative
     * offsets stored as written (R[-1] gives -1); a bare R or C means offset 0 from the formula's
     * own row or column. A lone R or C2 is accepted only with allowPartial. Unknown sheets give an
     * error-value node as in the A1 parser.
     */
    private AbstractNode parseR1C1Reference(String ref, ExcelWorkbook book, boolean allowPartial) throws FormulaException {
        if (ref.length() <= 0) {
            return null;
        }
        int p = 0;
        boolean rowRel = false, colRel = false;
        int bracket = 0;
        int hasRow = 0, hasCol = 0;
        String colSpec = null;
        String rowSpec = null;
        int j = 0;
        Worksheet sheet = null;
        String sheetName = null;
        // detect sheet name
        if ((j = ref.indexOf('!')) > -1) {
            sheetName = ref.substring(0, j);
            ref = (j + 1) < ref.length() ? ref.substring(j + 1) : "";
        }

        if (ref.length() <= 0) {
            return null;
        }
        ref = ref.toUpperCase();

        if (ref.charAt(0) == 'R') {
            p++;
            hasRow = 1;
            int l = p;

            if (p < ref.length() && ref.charAt(p) == '[') {
                l = ++p;
                rowRel = true;
                bracket = 1;
                // An optional sign stays inside rowSpec, so R[-2] yields the text -2 for parseInt.
                if (p < ref.length() && (ref.charAt(p) == '+' || ref.charAt(p) == '-')) {
                    p++;
                }
            }

            if (p < ref.length() && ValueConverter.isDigit(ref.charAt(p))) {
                for (p++; p < ref.length() && ValueConverter.isDigit(ref.charAt(p)); p++) {
                }
            }
            rowSpec = ref.substring(l, p);
            // The closing bracket is consumed only if one was opened; bracket also keeps C from
            // opening its own [ while the row's is still open.
            if ((p < ref.length() && ref.charAt(p) == ']') && bracket != 0) {
                p++;
                bracket = 0;
            }
        }

        if (p < ref.length() && ref.charAt(p) == 'C') {
            p++;
            hasCol = 1;
            int l = p;
            if (p < ref.length() && (ref.charAt(p) == '[') && bracket == 0) {
                l = ++p;
                bracket = 1;
                colRel = true;
                if (p < ref.length() && (ref.charAt(p) == '+' || ref.charAt(p) == '-')) {
                    p++;
                }
            }
            if (p < ref.length() && ValueConverter.isDigit(ref.charAt(p))) {
                for (p++; p < ref.length() && ValueConverter.isDigit(ref.charAt(p)); p++) {
                }
            }
            colSpec = ref.substring(l, p);

            if ((p < ref.length() && ref.charAt(p) == ']') && bracket != 0) {
                p++;
                bracket = 0;
            }
        }

        // Leftover characters, as in R1C1X, mean the text is not a reference.
        if (p != ref.length()) {
            return null;
        }

        RefPosition rowBound, colBound;
        if (hasRow != 0) {
            // An empty spec comes from a bare R, or from R[], R[+] or R[-]; only the unbracketed
            // form is valid, meaning the current row.
            if (rowSpec.equals("") || rowSpec.equals("+") || rowSpec.equals("-")) {
                if (rowRel) return null;
                rowBound = new RefPosition(0, true);
            } else {
                if (rowRel) {
                    rowBound = new RefPosition(Integer.parseInt(rowSpec), rowRel);
                } else {
                    rowBound = new RefPosition(Integer.parseInt(rowSpec) - 1, rowRel);
                }
            }
        } else if (!allowPartial) {
            return null;
        } else {
            rowBound = RefPosition.UNSPECIFIED;
        }

        if (hasCol != 0) {
            // Same rule for columns: a bare C is the current column, an empty bracket is rejected.
            if (colSpec.equals("") || colSpec.equals("+") || colSpec.equals("-")) {
                if (colRel) return null;
                colBound = new RefPosition(0, true);
            } else {
                if (colRel) {
                    colBound = new RefPosition(Integer.parseInt(colSpec), colRel);
                } else {
                    colBound = new RefPosition(Integer.parseInt(colSpec) - 1, colRel);
                }
            }
        } else if (!allowPartial) {
            return null;
        } else {
            colBound = RefPosition.UNSPECIFIED;
        }

        if (sheetName != null) {
            if (sheetName.length() <= 0) {
                return null;
            }
            sheet = book.getSheetByName(sheetName);
            if (sheet == null) {
                return new ValueRef(ErrorValue.REF);
            }
        }
        return new CellRef(rowBound, colBound, sheet);
    }

    /**
     * Used by parse for each token that may be a reference. Text without a colon must be one
     * complete cell in the notation the evaluation context selects. For first:last, each end is
     * parsed with missing parts allowed, and an end that is not a reference may be a named range.
     * An error-value end is returned as the result; two CellRefs must share their sheet and pass
     * RefPosition.sameCoord on rows and columns before an AreaOperator joins the ends.
     */
    AbstractNode parseReference(String ref, int startRow, int startCol, ExcelWorkbook book) throws FormulaException {
        if (ref.length() <= 0) {
            return null;
        }
        int j = -1;
        if ((j = ref.indexOf(':')) == -1) {
            return book.getEvalContext().isR1C1Mode() ? parseR1C1Reference(ref, book, false) :
                    parseA1Reference(ref, startRow, startCol, book, false);
        }
        // Only the first colon splits; everything after it forms the second end.
        String first = ref.substring(0, j).trim(),
                last = ref.substring(j + 1).trim();
        AbstractNode formula;
        if (first.length() > 0 && last.length() > 0) {
            formula = book.getEvalContext().isR1C1Mode() ? parseR1C1Reference(first, book, true) :
                    parseA1Reference(first, startRow, startCol, book, true);
            if (formula == null &&
                    ValueConverter.isNamedReference(first)) {
                formula = book.getNamedRange(first);
            }
            AbstractNode fb = book.getEvalContext().isR1C1Mode() ? parseR1C1Reference(last, book, true) :
                    parseA1Reference(last, startRow, startCol, book, true);

            if (fb == null &&
                    ValueConverter.isNamedReference(last)) {
                fb = book.getNamedRange(last);
            }
            if (formula != null && fb != null) {
                if (formula instanceof ValueRef) {
                    return formula;
                } else if (fb instanceof ValueRef) {
                    return fb;
                } else if (formula instanceof CellRef && fb instanceof CellRef) {
                    CellRef ca = (CellRef) formula, cb = (CellRef) fb;
                    // A missing sheet on either end is allowed; only two different explicit sheets
                    // give a VALUE error.
                    if (ca.getSheet() != null && cb.getSheet() != null &&
                            (ca.getSheet() != cb.getSheet())) {
                        return new ValueRef(ErrorValue.VALUE);
                    }
                    RefPosition aRow = ca.getRowBound();
                    RefPosition aCol = ca.getColBound();
                    RefPosition bRow = cb.getRowBound();
                    RefPosition bCol = cb.getColBound();

                    if (
                            RefPosition.sameCoord(aRow, bRow) &&
                                    RefPosition.sameCoord(aCol, bCol)) {

                    } else {
                        return null;
                    }
                }
                // When either end is not a CellRef, such as a named range, the checks above are
                // skipped and the ends are joined directly.
                formula = new AreaOperator(formula, fb);
                return formula;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Binary operators first reduce every pending operator of equal or higher precedence, so with
     * equal precedence a op b op c becomes (a op b) op c. Prefix operators are pushed as they are
     * since their operand has not been read yet. CLOSE_PAREN only triggers the reduction and is
     * never stored.
     */
    private void pushOperator(Operator o, boolean isBinary) throws FormulaException {
        if (isBinary) {
            reduceOperators(o.getPrecedence());
        }
        if (o == Operator.CLOSE_PAREN) {
            return;
        }
        operators.push(o);
    }

    /**
     * Pops operators while their precedence is at least the given value, building nodes on the
     * operand stack: a unary operator takes one operand, a binary FormulaFunction takes the right
     * operand (pushed last) and then the left. It stops at the first entry that is neither, such
     * as an open marker, comma or function entry, so a reduction never crosses a parenthesis or
     * argument boundary.
     */
    private void reduceOperators(int precedence) throws FormulaException {
        AbstractNode left, right;
        while (operators.size() > 0 &&
                (operators.peek() instanceof Operator) &&
                (((Operator) operators.peek()).getPrecedence() >= precedence)) {
            if (operators.peek() instanceof UnaryOperatorType) {
                UnaryOperatorType unary = (UnaryOperatorType) operators.pop();
                OperatorExpr expr = new OperatorExpr(unary, (AbstractNode) operands.pop());
                operands.push(expr);
                continue;
            } else if (operators.peek() instanceof FormulaFunction) {
                FormulaFunction func = (FormulaFunction) operators.pop();
                right = (AbstractNode) operands.pop();
                left = (AbstractNode) operands.pop();
                BinaryOperation binary = new BinaryOperation(func, left, right);
                operands.push(binary);
                continue;
            }
            break;
        }
    }
}

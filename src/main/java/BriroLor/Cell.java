/*
 * Holds one worksheet cell's value, formula and style, runs its calculation on demand and writes
 * it as a spreadsheet XML c element. Formula text set through setFormulaText is kept as pending
 * text and the cell is queued on the workbook's change manager. compileFormula later parses that
 * text into a node tree, which setFormulaInternal attaches before queueing the cell again.
 * resolveValue runs the tree using formulaState, and setValueInternal pushes explicit and
 * range-matched dependents onto the same queue. The formula-text getters render the tree with the
 * evaluation context's iterative flag switched, then restore the flag.
 */
package BriroLor;

import java.util.List;

public class Cell implements CellLike
{
    /**
     * These are the values of formulaState: NONE means nothing is outstanding, PENDING means the
     * formula runs on the next resolveValue, and DONE means it is running now.
     */
    public static final byte STATE_NONE = 0;
    public static final byte STATE_PENDING = 1;
    public static final byte STATE_DONE = 2;
    private static final String EMPTY_STRING = "";
    private Worksheet sheet;
    private Object value;
    private AbstractNode formula;
    private String formulaText;
    private String arrayFormulaText;
    private String pendingFormula;
    private CellValueType valueType = CellValueType.General;
    /**
     * These cells are queued explicitly when this cell's value changes, in addition to those found
     * through the change manager's changedRange.
     */
    DependencyMap<Long, Cell> dependents;
    byte formulaState;
    public int row;
    public short column;
    private XmlElement xmlAttributes = null;
    /**
     * For inline and shared string types, toXml writes this text as stored, without escaping.
     */
    private String stringValue = EMPTY_STRING;
    private int styleIndex = -1;
    /**
     * When set, toXml tries to write a text value of unknown type as a double; isDate is checked
     * first and converts the text to a date serial instead.
     */
    boolean parseNumbers;
    boolean isDate;

    public Cell(Worksheet sheet, int row, short column)
    {
        this.sheet = sheet;
        this.row = row;
        this.column = column;
    }

    /**
     * Cells at or right of the given column move by offset, for example column 5 with column 3 and
     * offset 2 becomes 7; cells to the left keep their place.
     */
    public void shiftColumn(int column, int offset)
    {
        if (this.column >= column)
        {
            this.column += offset;
        }
    }

    /**
     * Rows at or below the given row move by offset, and rows above it are unchanged.
     */
    public void shiftRow(int row, int offset)
    {
        if (this.row >= row)
        {
            this.row += offset;
        }
    }

    /**
     * The dependents are looked up afresh on each call, by matching this sheet, row and column
     * against the change manager's changedRange.
     */
    public List<Cell> getDependents()
    {
        return (sheet.getWorkbook().getOptions().changedRange.
            findMatching(sheet, row, column));
    }

    public Worksheet getSheet()
    {
        return (this.sheet);
    }

    public Object getValue()
    {
        return (this.value);
    }

    String getStringValue()
    {
        return (this.stringValue);
    }

    void setStringValue(String v)
    {
        this.stringValue = v;
    }

    /**
     * Blank and circular errors show as empty text, and an area result of more than one cell shows
     * the VALUE error text. Otherwise an area shows its first value, or empty text when it has
     * none.
     */
    public String getDisplayText()
    {
        if (value instanceof ErrorValue)
        {
            if (value == ErrorValue.BLANK || value == ErrorValue.CIRCULAR)
                return ("");
            else
                return (((ErrorValue)value).getText());
        }
        else if (value instanceof AreaResult)
        {
            AreaResult ar = (AreaResult)value;
            if (ar.size() > 1)
                return (ErrorValue.VALUE.getText());
            Object[] vals = ar.getValues(false);
            if (vals.length <= 0)
                return (EMPTY_STRING);
            return (vals[0] == null ? EMPTY_STRING : vals[0].toString());
        }
        else
        {
            return (ValueConverter.toText(value));
        }
    }

    public Object resolveValue()
    {
        // A formula equal to AbstractNode.INSTANCE is skipped as if absent; compileFormula keeps
        // the pending text when the parse returns it.
        if (this.formula != null && (this.formulaState != Cell.STATE_NONE)
            && this.formula != AbstractNode.INSTANCE)
        {
            switch (this.formulaState)
            {
                case STATE_PENDING:
                // Calculate the formula now; the state is set to done
                // first so that a reference back to this cell is caught
                {
                    formulaState = STATE_DONE;
                    Object result = formula.execute(row, column, sheet);

                    // EMPTY means the result is not ready; the cell returns to PENDING and EMPTY
                    // is returned without being stored.
                    if (result == AbstractNode.EMPTY) // Not available yet, stay pending
                    {
                        formulaState = STATE_PENDING;
                        return (result);
                    }
                    else
                    {
                        this.setValueInternal(result);
                        formulaState = STATE_NONE;
                    }
                }
                break;

                case STATE_DONE:
                // Reached again while calculating: circular reference
                this.setValueInternal(ErrorValue.CIRCULAR);
                break;
            }
        }

        return (this.value);
    }

    /**
     * With dropExpr the formula is removed before the value is stored; without it the formula
     * stays alongside the new value.
     */
    public void setValue(Object value, boolean dropExpr)
    {
        if (this.formula != null && dropExpr)
            setFormulaInternal((AbstractNode)null);

        setValueInternal(value);
    }

    public boolean hasFormula()
    {
        return (this.formula != null);
    }

    /**
     * A null or equal value returns before anything happens, so an unchanged value never requeues
     * dependents.
     */
    void setValueInternal(Object value)
    {
        // Reference is intended
        if ((value == null && value == this.value)
            || (value != null && value.equals(this.value)))
            return;

        this.value = value;

        // Notification and requeueing run only while the sheet's parsing flag is set; otherwise
        // only the value field changes.
        if (!this.sheet.parsing)
            return;

        // Resetting the type makes toXml choose the output form from the new value itself.
        this.valueType = CellValueType.Unkown;

        // Notify the sheet
        this.sheet.notifyCell(this.row, this.column);

        // First explicit dependents
        if (this.dependents != null)
        {
            for (Cell c: this.dependents.values())
            {
                this.sheet.getWorkbook().getOptions().queue.add(c);
            }
        } // Now implicit dependents

        // Add all the dependants on the change set to the cell queue
        for (Cell cP: this.getDependents())
        {
            this.sheet.getWorkbook().getOptions().queue.add(cP);
        }
    }

    /**
     * The text is stored as pending rather than parsed. The cell is queued and the evaluation
     * context is marked uncalculated and unparsed, so a later pass compiles it. Text equal to the
     * rendered, array or pending formula returns without queueing.
     */
    public void setFormulaText(String value, boolean dropValue)
    throws FormulaException
    {
        if (this.value != null && dropValue)
            this.setValueInternal((Object)null);

        // The equality test calls getFormulaString and getArrayFormulaText, which may render and
        // cache text as a side effect.
        if ((value == null && this.formula == null)
            || (value != null && (value.equals(
            this.getFormulaString()) || value.equals(
            this.getArrayFormulaText()) || value.equals(this.pendingFormula))))
            return;

        this.pendingFormula = value;

        this.sheet.getWorkbook().getOptions().queue.add(this);
        this.sheet.getWorkbook().getEvalContext().calculated = false;
        this.sheet.getWorkbook().getEvalContext().formulasParsed = false;
    }

    /**
     * The iterative flag is set false when formulaText is set, true when only arrayFormulaText is
     * set, and left as is otherwise. The flag's previous value is restored right after parsing.
     * Null or empty pending text does nothing.
     */
    void compileFormula() throws FormulaException
    {
        if (pendingFormula == null || pendingFormula.length() <= 0)
            return;
        
        ExcelWorkbook bind = this.sheet.getWorkbook();
        boolean array = bind.getEvalContext().isIterative();

        // If we're an array formula or not
        if (this.formulaText != null && this.formulaText.length() > 0)
            bind.getEvalContext().setIterative(false);
        else if (this.arrayFormulaText != null && this.arrayFormulaText.
            length() > 0)
            bind.getEvalContext().setIterative(true);

        // Compile the formula if set
        AbstractNode ret = bind.getOptions().getDirtyTracker().parse(
            this.row, this.column, this.sheet.getWorkbook(), this.pendingFormula);        
        // The flag is restored before the node is attached, so other cells parse and render with
        // the caller's setting.
        bind.getEvalContext().setIterative(array);

        setFormulaInternal(ret);
        if (ret != AbstractNode.INSTANCE)            
        {
            this.pendingFormula = null;
            this.formulaText = null;
            this.arrayFormulaText = null;
        }
    }

    /**
     * Any pending text is compiled first, so the returned node reflects the latest setFormulaText.
     */
    public AbstractNode getFormula() throws FormulaException
    {
        this.compileFormula();
        return this.formula;
    }

    /**
     * Replaces the formula: drops the cell from the inner map and changedRange, detaches the old
     * node, attaches the new one, clears all cached text and queues the cell.
     */
    void setFormulaInternal(AbstractNode value)
    {
        CellChangeManager manager = this.sheet.getWorkbook().getOptions();
        // Packs sheet, row and column into one key, with the column in the low 14 bits, the row
        // from bit 14 and the sheet from bit 34. For example, sheet 1, row 2, column 3 gives
        // 17179869184 + 32768 + 3 = 17179901955. Keys stay distinct while the column is below
        // 16384 and the row below 2^20.
        Long lgj = ((long)this.sheet.getSheetIndex() << 34L) + ((long)this.row << 14L) + this.column;

        // Make sure we're not on the pending list
        if (manager.inner.containsKey(lgj))
        {
            manager.inner.remove(lgj);
        }

        manager.changedRange.remove(this);

        if (this.formula != null)
            this.formula.detach(this);

        this.formula = value;

        if (this.formula != null)
            this.formula.attach(this);

        formulaText = null;
        arrayFormulaText = null;
        pendingFormula = null;

        // Queue the new formula for calculation
        if (this.formula != null && this.formula != AbstractNode.INSTANCE)
        {
            manager.queue.add(this);

            // If we're a synchronous function
            // keep the cell on the pending list
            if ((this.formula instanceof FunctionCall)
                && ((FunctionCall)this.formula).isSynchronous())
            {
                manager.inner.put(lgj, this);
            }
        }
    }

    /**
     * Renders the tree once in non-array form and caches it in formulaText; setFormulaInternal
     * clears the cache whenever the formula changes.
     */
    public String getFormulaString()
    {
        if (this.formulaText == null && this.formula != null)
        {
            boolean val = this.sheet.getWorkbook().getEvalContext().
                isIterative();

            this.sheet.getWorkbook().getEvalContext().setIterative(false);
            formulaText = this.formula.render(
                this.row, this.column, this.sheet.getWorkbook().
                getEvalContext());
            this.sheet.getWorkbook().getEvalContext().setIterative(val);
        }

        return (formulaText);
    }

    /**
     * Sets pending text without comparing or queueing, and setting formulaText makes the next
     * compileFormula parse it with the iterative flag off.
     */
    public void setFormulaTextRaw(String str) throws FormulaException
    {
        pendingFormula = str;
        formulaText = str;
    }

    /**
     * Uses the same caching as getFormulaString, but renders with the iterative flag on.
     */
    public String getArrayFormulaText()
    {
        if (arrayFormulaText == null && formula != null)
        {
            boolean array = this.sheet.getWorkbook().getEvalContext().
                isIterative();

            this.sheet.getWorkbook().getEvalContext().setIterative(true);
            arrayFormulaText = formula.render(
                row, column, this.sheet.getWorkbook().getEvalContext());
            this.sheet.getWorkbook().getEvalContext().setIterative(array);
        }

        return (arrayFormulaText);
    }

    /**
     * Works like setFormulaTextRaw, but compileFormula parses with the iterative flag on only
     * while formulaText is empty, because formulaText is checked first.
     */
    public void setArrayFormulaTextRaw(String value) throws FormulaException
    {
        pendingFormula = value;
        arrayFormulaText = value;
    }

    public String getReference()
    {
        // Rows are stored zero-based, so row 4 is written with the number 5 after the column name.
        return (ValueConverter.columnName(this.column) + (this.row + 1));
    }

    /**
     * Gives the cell its own copy of the formula, rebound to this cell's position, then reattaches
     * and requeues it. If cloning is unsupported, the existing formula is kept.
     */
    void cloneFormula()
    {
        if (this.formula != null)
        {
            try
            {
                this.formula = (AbstractNode)this.formula.clone();
                this.formula = this.formula.withContext(
                    this.row, this.column, this.sheet, this.sheet.getWorkbook());
                this.setFormulaInternal(this.formula);
            }
            catch (CloneNotSupportedException ex)
            {
                return;
            }
        }
    }

    public void attachFormula()
    {
        if (this.formula != null)
            this.formula.attach(this);
    }

    public void detachFormula()
    {
        if (this.formula != null)
            this.formula.detach(this);
    }

    public String getPendingFormula()
    {
        return (pendingFormula);
    }

    public CellValueType getValueType()
    {
        return (valueType);
    }

    public void setValueType(CellValueType value)
    {
        valueType = value;
    }

    public void setXmlAttributes(XmlElement value)
    {
        xmlAttributes = value;
    }

    // Escape the characters that XML does not allow in element text
    private static String escapeXml(String text)
    {
        return (text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }

    /**
     * An empty cell yields empty text. Otherwise valueType decides the t attribute and the value
     * block, and the r attribute is refreshed from the current position on each call. Any formula
     * text goes in an f element before the value.
     */
    public String toXml()
    {
        if (this.isEmpty())
            return (EMPTY_STRING);

        XmlBuilder sb = new XmlBuilder("c");
        String block = EMPTY_STRING;

        if (xmlAttributes == null)
        {
            // Attributes stored earlier are reused, so their other entries survive; otherwise a
            // bare c element is started.
            xmlAttributes = XmlElement.createWithName("c");
        }

        switch (valueType)
        {
            case InlineString:
            {
                xmlAttributes.setAttribute("t", "inlineStr");
                // Inline string content is written as stored, with no v wrapper.
                block = stringValue;
                break;
            }

            case SharedString:
            {
                xmlAttributes.setAttribute("t", "s");
                block = "<v>" + stringValue + "</v>";
                break;
            }

            case Boolean:
            {
                xmlAttributes.setAttribute("t", "b");
                // Booleans are written as 1 or 0.
                block = "<v>" + (value.equals(Boolean.valueOf(true)) ? "1" : "0") + "</v>";
                break;
            }

            case Unkown:
            {
                if (value == null)
                    break;

                // A number (a formula's result) is written as one
                boolean str = !(value instanceof Number);

                // Date text is parsed and converted with DateCalendar.toSerial, which overwrites
                // the value field itself, so later calls see the number. If parsing fails, the
                // value stays text.
                if (isDate)
                {
                    try
                    {
                        Parser parser = Parser.parse(value.toString());
                        value = DateCalendar.
                            toSerial(parser.toDate(),
                            sheet.getWorkbook().getEvalContext().isRecalcOnOpen());
                        str = false;
                    }
                    catch (Exception ex)
                    {
                        // Keep the value as text
                    }
                }
                else if (parseNumbers)
                {
                    try
                    {
                        // For example, the text 2.50 becomes the double 2.5 and is written as 2.5
                        // with no t attribute.
                        value = Double.parseDouble(value.toString());
                        str = false;
                    }
                    catch (Exception ex)
                    {
                        // Keep the value as text
                    }
                }

                if (str)
                {
                    xmlAttributes.setAttribute("t", "str");
                    block = "<v>" + escapeXml(value.toString()) + "</v>";
                }
                else
                {
                    // The t attribute must be removed because reused attributes may carry a type
                    // from an earlier write.
                    xmlAttributes.removeAttribute("t");
                    block = "<v>" + value.toString() + "</v>";
                }

                break;
            }

            default:
            {
                // Other types write stringValue, or the display text when stringValue is empty.
                if (stringValue == null || stringValue.equals(EMPTY_STRING))
                    block = "<v>" + escapeXml(getDisplayText()) + "</v>";
                else
                    block = "<v>" + escapeXml(stringValue) + "</v>";

                break;
            }
        }

        // Rendered formula text is preferred, and pending text covers a formula that is not
        // compiled yet.
        String formula = getFormulaString();

        if (formula == null)
            formula = getPendingFormula();

        xmlAttributes.setAttribute("r", getReference()); //updates the reference

        sb.append(xmlAttributes.toXml());

        if (formula != null && formula.length() > 0)
        {
            sb.append("<f>" + escapeXml(formula) + "</f>");
        }

        sb.append(block);
        sb.close();

        return (sb.toString());
    }

    public int getStyleIndex()
    {
        return (styleIndex);
    }

    public void setStyleIndex(int value)
    {
        styleIndex = value;
    }

    /**
     * A cell counts as empty only when its value is null or an empty string and no formula exists
     * in any form: pending, array, rendered or compiled.
     */
    public boolean isEmpty()
    {
        return (((value == null || value.equals(
            EMPTY_STRING)) && pendingFormula == null && arrayFormulaText == null)
            && formulaText == null && formula == null);
    }
}

/*
 * Represents an operator applied to two operand nodes in a formula tree. Evaluation runs both
 * operands at the same row, column and sheet, passes any error value straight through, and
 * otherwise hands the pair to the operator's evaluate. Rendering, re-contexting, cell attachment
 * and finishing all recurse into the operands, skipping null ones where checked. Re-contexting and
 * cloning build a new node that keeps the same operator object.
 */
package BriroLor;

class BinaryOperation extends AbstractNode {

    private AbstractNode left;
    private AbstractNode right;
    private FormulaFunction operator;

    public BinaryOperation(FormulaFunction operator, AbstractNode left, AbstractNode right) {
	  this.left = left;
	  this.right = right;
      this.operator = operator;
  }

  public AbstractNode getLeft() {
	  return left;
  }
  public AbstractNode getRight() {
	  return right;
  }


	/**
	 * The operator's return and argument types go into flags before either operand runs. Both
	 * operands are evaluated even when the left one yields an error value, and then the left error
	 * wins over the right one.
	 */
	@Override
	protected Object executeInternal(int row, int column, Worksheet sheet, StateFlags flags) {
		// A missing operand records an error on the owner and yields FAILED.
		if (left == null || right == null) {
            sheet.getWorkbook().getOptions().setErrorHandler(new FormulaException(CellChangeManager.CODE_112, "Argument null."));
			return ErrorValue.FAILED;
		} else {
            flags.setReturnType(operator.getReturnType());
            flags.setArgumentType(operator.getArgumentType());
			Object leftObject = left.executeInternal(row, column, sheet, flags);
            Object rightObject = right.executeInternal(row, column, sheet, flags);
			Object result;
            if (leftObject instanceof ErrorValue) return leftObject;
            else if (rightObject instanceof ErrorValue) return rightObject;
            else
                result = operator.evaluate(new Object[] {leftObject, rightObject}, sheet.getWorkbook().getEvalContext());
            return result;
		}
	}

	/**
	 * Joins the operands and the operator name with no spaces or parentheses, so operands
	 * rendering as A1 and 2 with operator name + give A1+2. Both operands must be non-null here.
	 */
	@Override
	public String render(int row, int column, EvalContext2 context) {
		StringBuffer buf = new StringBuffer();
		buf.append(left.render(row, column, context));
		buf.append(operator.getName());
		buf.append(right.render(row, column, context));
		return buf.toString();
	}

	@Override
	public AbstractNode withContext(int row, int column, Worksheet sheet, ExcelWorkbook workbook) {
		// The operands are re-contexted into the returned new node; this one keeps its own.
		AbstractNode movedLeft = left;
		AbstractNode movedRight = right;
		if (left != null) {
            movedLeft = left.withContext(row, column, sheet, workbook);
        }
        if (right != null) {
            movedRight = right.withContext(row, column, sheet, workbook);
        }
		return new BinaryOperation(operator, movedLeft, movedRight);
    }

    /**
     * Passes the cell to each operand that is present; detach below mirrors this for removal.
     */
    @Override
    public void attach(Cell c) {
        if (left != null) {
            left.attach(c);
        }

        if (right != null) {
            right.attach(c);
        }

	}

    @Override
    public void detach(Cell c) {
        if (left != null) {
            left.detach(c);
        }

        if (right != null) {
            right.detach(c);
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
		  return new BinaryOperation(operator, (AbstractNode)left.clone(), (AbstractNode)right.clone());
	}

  @Override
  public void finish() throws FormulaException {
    if (left != null) {
      left.finish();
    }
    if (right != null) {
      right.finish();
    }

  }
}

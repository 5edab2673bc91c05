package belvomex.formatters;

/*
 * An expression consisting of an operator and a single operand.
 */
class UnaryExpression extends Expression {
  private int operator;
  private Expression operand;

  public UnaryExpression(int operator, Expression operand) {
    this.operator = operator;
    this.operand = operand;
  }

  @Override
  protected Object computeValue(String[] params) throws CodedException {
    final Object value = operand.computeValue(params);
    if (isNumeric(value)) {
      final double input = toDouble(value);
      // Handle the unary operators
      switch (operator) {
        case 11:
          return (0 - input); // negate
        case 12:
          // Any value at or below zero counts as false, so a negative input gives 1.
          return (input > 0 ? 0 : 1); // logical not
        case 13:
          // The double is truncated to int before the bitwise not, e.g. 2.7 gives ~2 = -3.
          return (~(int) input); // bitwise not
      }
    }
    // If we get here, none of the operators worked so return an "error" string
    return "#Error!";
  }

  @Override
  public int getOperatorCode() {
    return operand.getOperatorCode();
  }
}

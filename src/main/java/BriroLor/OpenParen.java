package BriroLor;

/**
 * A parenthesis on the parser's stack.
 */
class OpenParen extends Operator {
    private final String symbol;

    OpenParen(String symbol) {
        // The symbol is kept as given and serves as the operator's name.
        this.symbol = symbol;
    }

    @Override
    public String getName() {
        return symbol;
    }
}

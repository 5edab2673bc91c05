package BriroLor;

//Internal interface, implemented by classes which receive string values
interface ValueHandler {
    public void handle(String value) throws FormulaException;
}

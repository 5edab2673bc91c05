/*
 * Gives the inherited lookup the name VLOOKUP and overrides nothing else.
 */
package BriroLor;

class VlookupFunction extends LookupFunction {
    @Override
    public String getName() {
        return "VLOOKUP";
    }
}

/*
 * A LookupFunction whose only behaviour of its own is reporting the name HLOOKUP.
 */
package BriroLor;

class HlookupFunction extends LookupFunction {
    @Override
    public String getName() {
        return "HLOOKUP";
    }
}

package BriroLor;

import java.security.Signature;

/**
 * A signature algorithm handed out by a crypto provider.
 */
public class SignatureBase {
    protected final Signature signature;

    public SignatureBase(Signature signature) {
        // The given Signature object is kept, not copied, and subclasses use it directly.
        this.signature = signature;
    }
}

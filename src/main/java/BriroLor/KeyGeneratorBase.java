package BriroLor;

import java.security.KeyPairGenerator;

/**
 * A key pair generator handed out by a crypto provider.
 */
public class KeyGeneratorBase {
    protected final KeyPairGenerator generator;

    /**
     * Kept as given and never replaced; subclasses use it through the field.
     */
    public KeyGeneratorBase(KeyPairGenerator generator) {
        this.generator = generator;
    }
}

package BriroLor;

/**
 * Key stream of the traditional zip encryption: three keys set from the password, each byte of
 * key stream taken from the third, and the keys moved on by every plain byte.
 */
class KeyStream {
    private int key0 = 0x12345678;
    private int key1 = 0x23456789;
    private int key2 = 0x34567890;

    public KeyStream(byte[] password) {
        for (int i = 0; i < password.length; i++) {
            update(password[i]);
        }
    }

    public byte nextByte() {
        // Bits 8 to 15 of the product are all that is kept, and int overflow never changes them.
        int temp = (key2 | 2) & 0xffff;
        return (byte) ((temp * (temp ^ 1)) >>> 8);
    }

    public void update(byte plain) {
        // Order matters: key1 takes the new key0, and key2 the new key1's top byte.
        key0 = CrcCalculator.step(key0, plain);
        key1 = (key1 + (key0 & 0xff)) * 134775813 + 1;
        key2 = CrcCalculator.step(key2, key1 >>> 24);
    }
}

/*
 * Static entry points into native key routines: derive a public key or a seed from a private key,
 * derive a private key from a seed, sign and verify data, and encrypt or decrypt with GCM under a
 * key and a size. verify returns nothing, so a failed check can surface only as a thrown
 * exception.
 */
package crypto;

import go.Seq;

public abstract class Crypto {
    private Crypto() { }

    public static native byte[] getPublicKeyFromPrivateKey(byte[] privateKey);

    public static native byte[] getPrivateKeyFromSeed(byte[] seed);

    public static native byte[] getSeedFromPrivateKey(byte[] privateKey);

    public static native void verify(byte[] publicKey, byte[] data, byte[] signature) throws Exception;

    public static native byte[] sign(byte[] privateKey, byte[] data) throws Exception;

    public static native byte[] gcmEncrypt(byte[] key, byte[] plaintext, long size) throws Exception;

    public static native byte[] gcmDecrypt(byte[] key, byte[] ciphertext, long size) throws Exception;

    public static void touch() {}
    private static native void _init();
    static {
        // Seq is loaded before _init, so the shared runtime exists when this package registers its
        // native methods.
        Seq.touch();
        _init();
    }
}

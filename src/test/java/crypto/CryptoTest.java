/*
 * Round-trip tests for Crypto. A seed converts to a private key and back, and a signature verifies
 * until one of its bits is flipped. GCM sealing opens only with the same key and untouched output.
 */
package crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class CryptoTest {
    @Test
    void keysAndSignatures() throws Exception {
        byte[] seed = new byte[32];
        seed[0] = 7;
        byte[] priv = Crypto.getPrivateKeyFromSeed(seed);
        assertArrayEquals(seed, Crypto.getSeedFromPrivateKey(priv));
        byte[] pub = Crypto.getPublicKeyFromPrivateKey(priv);
        byte[] data = "hello".getBytes(StandardCharsets.UTF_8);
        byte[] sig = Crypto.sign(priv, data);
        // verify reports success by returning normally, and it throws on a bad signature, as the
        // next assertion shows.
        Crypto.verify(pub, data, sig);
        sig[0] ^= 1;
        assertThrows(Exception.class, () -> Crypto.verify(pub, data, sig));
    }

    @Test
    void gcmRoundTrip() throws Exception {
        byte[] key = new byte[32];
        byte[] plain = "secret".getBytes(StandardCharsets.UTF_8);
        // The same 12 is passed to gcmDecrypt, and the sealed bytes are opened with the same value
        // each time.
        byte[] sealed = Crypto.gcmEncrypt(key, plain, 12);
        assertArrayEquals(plain, Crypto.gcmDecrypt(key, sealed, 12));
        byte[] otherKey = new byte[32];
        otherKey[0] = 1;
        assertThrows(Exception.class, () -> Crypto.gcmDecrypt(otherKey, sealed, 12));
        // Flipping a bit in the last byte of the sealed output must fail authentication, even
        // under the correct key.
        sealed[sealed.length - 1] ^= 1;
        assertThrows(Exception.class, () -> Crypto.gcmDecrypt(key, sealed, 12));
    }
}

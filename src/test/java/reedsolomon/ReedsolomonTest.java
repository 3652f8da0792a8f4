/*
 * Checks the Reed-Solomon encoder through its BytesArray methods: split data into shards, add
 * parity, verify, lose shards, rebuild them and join the data back. Error cases cover losing too
 * many shards, passing too few and asking for zero data shards.
 */
package reedsolomon;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class ReedsolomonTest {
    @Test
    void encodeLoseReconstructJoin() throws Exception {
        byte[] data = "erasure coding across the JNI bridge".getBytes(StandardCharsets.UTF_8);
        Encoder enc = Reedsolomon.newDefault(4, 2);
        BytesArray shards = enc.splitBytesArray(data);
        // Four data shards plus two parity shards make six.
        assertEquals(6, shards.len());
        enc.encodeBytesArray(shards);
        assertTrue(enc.verifyBytesArray(shards));

        byte[] parity = shards.get(5);
        // A zeroed parity shard of the same length no longer matches the data, so verify fails.
        shards.set(5, new byte[parity.length]);
        assertFalse(enc.verifyBytesArray(shards));
        // Empty shards are treated as missing; one data shard and one parity shard lost still
        // leaves four of six, enough to rebuild both.
        shards.set(1, new byte[0]);
        shards.set(5, new byte[0]);
        enc.reconstructBytesArray(shards);
        assertArrayEquals(parity, shards.get(5));
        assertTrue(enc.verifyBytesArray(shards));

        byte[] out = new byte[data.length];
        enc.joinBytesArray(out, shards);
        assertArrayEquals(data, out);
    }

    @Test
    void errors() throws Exception {
        Encoder enc = Reedsolomon.newDefault(2, 1);
        BytesArray shards = enc.splitBytesArray(new byte[] {1, 2, 3, 4});
        enc.encodeBytesArray(shards);
        shards.set(0, new byte[0]);
        shards.set(1, new byte[0]);
        // With two data shards and one parity, one survivor is fewer than the two needed.
        Exception e = assertThrows(Exception.class, () -> enc.reconstructBytesArray(shards));
        assertEquals(Reedsolomon.getErrTooFewShards().getMessage(), e.getMessage());

        BytesArray two = Reedsolomon.newBytesArray(2);
        // Two slots are fewer than the three shards this encoder expects.
        e = assertThrows(Exception.class, () -> enc.encodeBytesArray(two));
        assertEquals(Reedsolomon.getErrTooFewShards().getMessage(), e.getMessage());

        e = assertThrows(Exception.class, () -> Reedsolomon.newDefault(0, 1));
        assertEquals(Reedsolomon.getErrInvShardNum().getMessage(), e.getMessage());
    }
}
